/*
 * Long press on the podcast thumbnail opens the artwork screen for the podcast's key.
 */
package com.velbero.podcast.addict.v2.activity;

import android.view.View;

import com.velbero.podcast.addict.v2.helpers.ActivityHelper;

class ThumbnailLongClickListener implements View.OnLongClickListener {
    final PodcastDescriptionViewHolder holder;

    ThumbnailLongClickListener(PodcastDescriptionViewHolder holder) {
        this.holder = holder;
    }

    public boolean onLongClick(View view) {
        ActivityHelper.openPodcastArtwork(this.holder.activity, this.holder.podcast.getKey());
        // True consumes the press, so the tap handler that opens the homepage does not also fire.
        return true;
    }
}
