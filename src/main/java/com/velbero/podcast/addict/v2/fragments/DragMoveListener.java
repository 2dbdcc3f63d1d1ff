/*
 * Applies a finished drag to the owner's playlist through PlaylistManager, using the from and to
 * positions, then reloads the owner's cursor to show the new order.
 */
package com.velbero.podcast.addict.v2.fragments;

import com.mobeta.android.dslv.DragSortListView;
import com.velbero.podcast.addict.v2.model.PlaylistManager;

class DragMoveListener implements DragSortListView.DropListener {
    final BasePlaylistFragment owner;

    DragMoveListener(final BasePlaylistFragment target) {
        owner = target;
    }

    @Override
    public void drop(int from, int to) {
        PlaylistManager.getInstance().moveEpisode(from, to, owner.getPlaylistType());
        owner.reloadAdapter(false);
    }
}
