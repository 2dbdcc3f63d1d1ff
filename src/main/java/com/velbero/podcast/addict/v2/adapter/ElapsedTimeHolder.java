package com.velbero.podcast.addict.v2.adapter;

import android.widget.TextView;

/** View holder for rows with a relative elapsed time and an episode count */
public class ElapsedTimeHolder extends FeedItemHolder {
    /**
     * Filled from the elapsedTime and episodeNb views by ElapsedTimeAdapter.
     */
    public TextView elapsedTimeText;
    public TextView episodeCountText;
}
