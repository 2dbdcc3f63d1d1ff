/*
 * Compares episodes by their long publication date, negating the result when ascending is false so
 * the newest comes first.
 */
package com.velbero.podcast.addict.v2.helpers;

import com.velbero.podcast.addict.v2.model.Episode;

import java.util.Comparator;

/**
 * Orders episodes by publication date (getPubDate), oldest first when ascending.
 */
public class EpisodeTimestampComparator implements Comparator<Episode> {

    private final boolean ascending;

    public EpisodeTimestampComparator(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public int compare(Episode first, Episode second) {
        // Long.compare avoids the overflow that subtracting two dates could cause.
        int result = Long.compare(first.getPubDate(), second.getPubDate());
        return ascending ? result : -result;
    }
}
