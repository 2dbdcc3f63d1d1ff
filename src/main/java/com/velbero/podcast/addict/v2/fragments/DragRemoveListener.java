package com.velbero.podcast.addict.v2.fragments;

import com.mobeta.android.dslv.DragSortListView;
import com.velbero.podcast.addict.v2.model.PlaylistManager;

import java.util.List;

class DragRemoveListener implements DragSortListView.RemoveListener {
    final BasePlaylistFragment owner;

    DragRemoveListener(final BasePlaylistFragment target) {
        owner = target;
    }

    @Override
    public void remove(int which) {
        // Maps the removed position to its episode id in this tab's playlist, which need not be
        // the current one. dequeueEpisode skips an id of -1.
        List<Long> playlist = PlaylistManager.getInstance().getPlaylist(owner.getPlaylistType());
        long episodeId = (which >= 0 && which < playlist.size()) ? playlist.get(which) : -1;
        owner.dequeueEpisode(episodeId);
    }
}
