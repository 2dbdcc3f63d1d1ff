/*
 * Long-press handler for a playlist row's play button. It keeps the row holder, so it acts on
 * whichever episode is bound at press time.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.view.View;

import com.velbero.podcast.addict.v2.helpers.CastHelper;
import com.velbero.podcast.addict.v2.helpers.PlayerHelper;
import com.velbero.podcast.addict.v2.helpers.PlaylistHelper;

class RowLongClickListener implements View.OnLongClickListener {
    final PlaylistAdapter adapter;
    private final RowViewHolder row;

    RowLongClickListener(PlaylistAdapter adapter, RowViewHolder row) {
        this.adapter = adapter;
        this.row = row;
    }

    @Override
    public boolean onLongClick(View v) {
        // stopCasting is called only when the adapter shows playing state; if it returns true,
        // nothing else happens. Otherwise the episode is stopped only when its playlist type is
        // enabled. The press is consumed either way.
        if (!(adapter.showPlayingState && CastHelper.stopCasting(adapter.context))
                && PlaylistHelper.isPlaylistEnabled(adapter.playlistType)) {
            PlayerHelper.stopEpisode(adapter.activity, row.episode.getKey(), true);
        }
        return true;
    }
}
