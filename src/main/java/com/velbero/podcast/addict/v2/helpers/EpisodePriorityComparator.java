/*
 * Compares two episodes by their float rating; the direction chosen at construction is applied by
 * negating the result.
 */
package com.velbero.podcast.addict.v2.helpers;

import com.velbero.podcast.addict.v2.model.Episode;

import java.util.Comparator;

/**
 * Orders episodes by rating, lowest first when ascending.
 */
public class EpisodePriorityComparator implements Comparator<Episode> {

    private final boolean ascending;

    public EpisodePriorityComparator(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public int compare(Episode first, Episode second) {
        // Float.compare gives a total order, placing NaN after every number.
        int result = Float.compare(first.getRating(), second.getRating());
        return ascending ? result : -result;
    }
}
