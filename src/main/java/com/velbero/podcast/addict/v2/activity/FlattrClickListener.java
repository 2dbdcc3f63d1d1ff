/*
 * Flattrs the holder's podcast through FlattrHelper; the holder shows this icon only when the
 * podcast's Flattr URL is valid.
 */
package com.velbero.podcast.addict.v2.activity;

import android.view.View;

import com.velbero.podcast.addict.v2.helpers.FlattrHelper;

class FlattrClickListener implements View.OnClickListener {
    final PodcastDescriptionViewHolder holder;

    FlattrClickListener(PodcastDescriptionViewHolder holder) {
        this.holder = holder;
    }

    public void onClick(View view) {
        FlattrHelper.flattrPodcast(this.holder.activity, this.holder.podcast);
    }
}
