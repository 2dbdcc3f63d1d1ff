package com.velbero.podcast.addict.v2.adapter;

import android.widget.TextView;

/**
 * Row views filled by SearchResultAdapter.createEpisodeViewHolder. Each is null if the row layout
 * lacks the matching id.
 */
public class SearchResultHolder extends FeedItemHolder {
    public TextView title;
    public TextView elapsedTime;
    public TextView duration;
}
