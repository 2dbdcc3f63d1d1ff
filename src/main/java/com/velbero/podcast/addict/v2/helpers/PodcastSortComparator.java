package com.velbero.podcast.addict.v2.helpers;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.Podcast;

import java.util.Comparator;

/**
 * Orders episodes by the priority of their podcast, lowest first when ascending. An episode whose
 * podcast is unknown sorts with priority 0.
 */
public class PodcastSortComparator implements Comparator<Episode> {

    private final boolean ascending;

    public PodcastSortComparator(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public int compare(Episode first, Episode second) {
        int result = Integer.compare(getPriority(first), getPriority(second));
        return ascending ? result : -result;
    }

    private static int getPriority(Episode episode) {
        Podcast podcast = PodcastAddictApplication.getInstance().getPodcast(episode.getPodcastId());
        return podcast == null ? 0 : podcast.getPriority();
    }
}
