/*
 * A tap on a playlist row's thumbnail starts the activity built from the key of the episode bound
 * at that moment. If ActivityHelper returns no intent, the tap does nothing.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.content.Intent;
import android.view.View;

import com.velbero.podcast.addict.v2.helpers.ActivityHelper;

class RowThumbnailClickListener implements View.OnClickListener {
    final PlaylistAdapter adapter;
    private final RowViewHolder row;

    RowThumbnailClickListener(PlaylistAdapter adapter, RowViewHolder row) {
        this.adapter = adapter;
        this.row = row;
    }

    @Override
    public void onClick(View v) {
        Intent intent = ActivityHelper.createEpisodeIntent(adapter.activity, row.episode.getKey());
        if (intent != null) {
            adapter.activity.startActivity(intent);
        }
    }
}
