package com.velbero.podcast.addict.v2.helpers;

import com.velbero.podcast.addict.v2.model.Episode;

import java.util.Comparator;

/**
 * Orders episodes by duration in milliseconds (getDuration holds duration_ms), shortest first when
 * ascending. Used by PlaylistManager.sortByDuration.
 */
public class EpisodeDateComparator implements Comparator<Episode> {

    private final boolean ascending;

    public EpisodeDateComparator(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public int compare(Episode first, Episode second) {
        int result = Long.compare(first.getDuration(), second.getDuration());
        return ascending ? result : -result;
    }
}
