/*
 * Handles the sort dialog's Cancel button by writing back the sort order captured when the dialog
 * opened. This undoes any choices saved while radio buttons were changed.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.content.DialogInterface;

import com.velbero.podcast.addict.v2.EpisodeSortOrder;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;

class SortConfirmClickListener implements DialogInterface.OnClickListener {
    final EpisodeListSortDialog fragment;

    SortConfirmClickListener(final EpisodeListSortDialog episodeListSortDialog, final EpisodeSortOrder sortOrder, final long podcastId) {
        this.fragment = episodeListSortDialog;
        this.sortOrder = sortOrder;
        this.podcastId = podcastId;
    }

    private final EpisodeSortOrder sortOrder;
    private final long podcastId;

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        AppPreferences.setEpisodeSorting(sortOrder, podcastId);
    }
}
