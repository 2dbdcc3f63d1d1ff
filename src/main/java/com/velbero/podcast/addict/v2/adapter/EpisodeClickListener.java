/*
 * Click handler shared by episode rows' overflow icons; it passes the adapter's fragment and the
 * clicked view to ActivityHelper.openFragmentContextMenu.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.view.View;

import com.velbero.podcast.addict.v2.helpers.ActivityHelper;

class EpisodeClickListener implements View.OnClickListener {
    final AbstractEpisodeAdapter adapter;

    EpisodeClickListener(AbstractEpisodeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        ActivityHelper.openFragmentContextMenu(adapter.fragment, view);
    }
}
