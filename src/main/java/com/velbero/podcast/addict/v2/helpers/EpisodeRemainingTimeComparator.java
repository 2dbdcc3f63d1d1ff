package com.velbero.podcast.addict.v2.helpers;

import com.velbero.podcast.addict.v2.model.Episode;

import java.util.Comparator;

/**
 * Orders episodes by time left to play: duration (getDuration) minus the position to resume
 * (getPositionToResume), shortest first when ascending.
 */
public class EpisodeRemainingTimeComparator implements Comparator<Episode> {

    private final boolean ascending;

    public EpisodeRemainingTimeComparator(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public int compare(Episode first, Episode second) {
        int result = Long.compare(first.getDuration() - first.getPositionToResume(),
                second.getDuration() - second.getPositionToResume());
        return ascending ? result : -result;
    }
}
