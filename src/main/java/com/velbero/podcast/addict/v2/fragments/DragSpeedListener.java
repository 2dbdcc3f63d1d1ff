/*
 * Drag-scroll speed: for positions up to 0.8 it grows as 2 × position, so 0.5 gives 1.0; above 0.8
 * it is the adapter's row count divided by 0.001, so 20 rows give 20000.
 */
package com.velbero.podcast.addict.v2.fragments;

import com.mobeta.android.dslv.DragSortListView;

class DragSpeedListener implements DragSortListView.DragScrollProfile {
    final BasePlaylistFragment owner;

    DragSpeedListener(final BasePlaylistFragment target) {
        owner = target;
    }

    @Override
    public float getSpeed(float position, long time) {
        if (position > (0.8f)) {
            final int range = owner.adapter.getCount();
            return range / 0.001f;
        }
        return 2.0f * position ;
    }
}
