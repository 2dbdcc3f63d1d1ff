/*
 * Opens the context menu of the adapter's fragment for the clicked overflow view;
 * AbstractPodcastCursorAdapter shares one instance across all its rows.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.view.View;

import com.velbero.podcast.addict.v2.helpers.ActivityHelper;

class OverflowMenuClickListener implements View.OnClickListener {

    final AbstractPodcastCursorAdapter adapter;

    OverflowMenuClickListener(AbstractPodcastCursorAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        ActivityHelper.openFragmentContextMenu(adapter.fragment, v);
    }
}
