package com.velbero.podcast.addict.v2.activity;

import android.view.View;

import com.velbero.podcast.addict.v2.helpers.ActivityHelper;

class ThumbnailClickListener implements View.OnClickListener {
    final PodcastDescriptionViewHolder holder;

    ThumbnailClickListener(PodcastDescriptionViewHolder holder) {
        this.holder = holder;
    }

    /**
     * A tap opens getHomepage() in a browser. A long press opens the artwork screen instead.
     */
    public void onClick(View view) {
        ActivityHelper.openUrlInBrowser(this.holder.activity, this.holder.podcast.getHomepage(), true);
    }
}
