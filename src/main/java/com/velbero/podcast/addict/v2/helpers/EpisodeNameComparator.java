package com.velbero.podcast.addict.v2.helpers;

import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.util.TextHelper;

import java.util.Comparator;

/**
 * Orders episodes by title (getTitle holds the name column), ignoring case, A to Z when ascending.
 * A null title sorts as empty.
 */
public class EpisodeNameComparator implements Comparator<Episode> {

    private final boolean ascending;

    public EpisodeNameComparator(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public int compare(Episode first, Episode second) {
        int result = TextHelper.nullToEmpty(first.getTitle())
                .compareToIgnoreCase(TextHelper.nullToEmpty(second.getTitle()));
        return ascending ? result : -result;
    }
}
