package com.velbero.podcast.addict.v2.helpers;

import com.velbero.podcast.addict.v2.model.Episode;

import java.util.Comparator;

/**
 * Orders episodes by file size (getSize holds the size column), smallest first when
 * ascending.
 */
public class EpisodeSizeComparator implements Comparator<Episode> {

    private final boolean ascending;

    public EpisodeSizeComparator(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public int compare(Episode first, Episode second) {
        int result = Long.compare(first.getSize(), second.getSize());
        return ascending ? result : -result;
    }
}
