package com.velbero.podcast.addict.v2.fragments;

import com.mobeta.android.dslv.DragSortListView;
import com.velbero.podcast.addict.v2.model.PlaylistManager;

class DragRemoveListener implements DragSortListView.RemoveListener {
    final BasePlaylistFragment owner;

    DragRemoveListener(final BasePlaylistFragment target) {
        owner = target;
    }

    @Override
    public void remove(int which) {
        // Maps the removed position to its episode id. dequeueEpisode skips an id of -1.
        long episodeId = PlaylistManager.getInstance().getEpisodeAt(which);
        owner.dequeueEpisode(episodeId);
    }
}
