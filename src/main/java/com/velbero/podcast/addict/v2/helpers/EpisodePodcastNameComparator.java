package com.velbero.podcast.addict.v2.helpers;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.Podcast;

import java.util.Comparator;

/**
 * Orders episodes by the displayed title of their podcast, ignoring case, A to Z when ascending.
 * An episode whose podcast is unknown sorts as an empty title.
 */
public class EpisodePodcastNameComparator implements Comparator<Episode> {

    private final boolean ascending;

    public EpisodePodcastNameComparator(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public int compare(Episode first, Episode second) {
        int result = getPodcastName(first).compareToIgnoreCase(getPodcastName(second));
        return ascending ? result : -result;
    }

    private static String getPodcastName(Episode episode) {
        Podcast podcast = PodcastAddictApplication.getInstance().getPodcast(episode.getPodcastId());
        String name = podcast == null ? null : PodcastHelper.getPodcastTitle(podcast);
        return name == null ? "" : name;
    }
}
