/*
 * Podcast list adapter for search results that checks subscribed podcasts and can number rows. Row
 * text is the podcast title, highlighted through TextHelper.highlightWords with the query that
 * updateQuery stores.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.widget.ListView;

import com.velbero.podcast.addict.v2.activity.AbstractWorkerActivity;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.util.TextHelper;

public class SearchEpisodeAdapter extends RegisteredPodcastAdapter {
    protected String highlightText = null;
    private final boolean numbered;

    public SearchEpisodeAdapter(AbstractWorkerActivity activity, Context context, ListView podcastListView, Cursor c, boolean numbered) {
        super(activity, context, podcastListView, c);
        this.numbered = numbered;
    }

    @Override
    protected boolean isPodcastChecked(Podcast podcast) {
        return podcast != null && podcast.isSubscribed();
    }

    @Override
    protected CharSequence describePodcast(Podcast podcast, int position) {
        String description = PodcastHelper.getPodcastTitle(podcast);
        try {
            if (numbered) {
                // Positions are zero-based, so position 0 becomes "1. " followed by the title.
                description = (position+1) + ". " + description;
            }
        } catch (Exception e){
            // do nothing
        }
        // Highlighting applies only when a non-empty query is stored.
        if (!TextUtils.isEmpty(highlightText)) {
            return TextHelper.highlightWords(description, highlightText, -1);
        }

        return description;
    }

    /**
     * Returns true only when the query differs from the stored one, after storing it, so callers
     * can skip a requery when nothing changed.
     */
    public boolean updateQuery(String query) {
        boolean requery = false;
        if (!TextHelper.nullToEmpty(highlightText).equals(query)) {
            highlightText = query;
            requery = true;
        }
        return requery;
    }
}
