package com.velbero.podcast.addict.v2.helpers;

import com.velbero.podcast.addict.v2.model.Episode;

import java.util.Comparator;

/**
 * Orders episodes by download date (getDownloadedDate holds downloaded_date), oldest first when
 * ascending. Used by PlaylistManager.sortByDownloadDate.
 */
public class EpisodeSortOrderComparator implements Comparator<Episode> {

    private final boolean ascending;

    public EpisodeSortOrderComparator(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public int compare(Episode first, Episode second) {
        int result = Long.compare(first.getDownloadedDate(), second.getDownloadedDate());
        return ascending ? result : -result;
    }
}
