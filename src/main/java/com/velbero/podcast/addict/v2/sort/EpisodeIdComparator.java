package com.velbero.podcast.addict.v2.sort;

import com.velbero.podcast.addict.v2.model.Episode;

import java.util.Comparator;

/**
 * Orders episodes by id (getKey). With descending set, the highest id, i.e. the most recently
 * added episode, comes first.
 */
public class EpisodeIdComparator implements Comparator<Episode> {

    private final boolean descending;

    public EpisodeIdComparator(boolean descending) {
        this.descending = descending;
    }

    @Override
    public int compare(Episode first, Episode second) {
        int result = Long.compare(first.getKey(), second.getKey());
        return descending ? -result : result;
    }
}
