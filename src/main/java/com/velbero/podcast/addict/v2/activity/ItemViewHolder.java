/*
 * Cache of one episode row's views plus the episode it shows, linked to the EpisodeView passed to
 * the constructor.
 */
package com.velbero.podcast.addict.v2.activity;

import android.widget.ImageView;
import android.widget.TextView;

import com.velbero.podcast.addict.v2.model.EpisodeSummary;

class ItemViewHolder {
    final EpisodeView adapter;
    TextView titleView;
    TextView subtitleView;
    TextView detailView;
    TextView dateView;
    ImageView thumbnailView;
    EpisodeSummary episode;

    ItemViewHolder(EpisodeView adapter) {
        this.adapter = adapter;
    }
}
