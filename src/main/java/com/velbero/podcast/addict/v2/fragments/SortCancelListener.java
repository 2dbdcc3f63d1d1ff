/*
 * Handles Cancel in the sort dialog by writing back the order captured when the dialog opened.
 * This undoes the changes SortOptionListener saved as radio buttons were clicked.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.content.DialogInterface;

import com.velbero.podcast.addict.v2.PodcastSortOrder;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;

/**
 * Cancel sort button event listener
 */
class SortCancelListener implements DialogInterface.OnClickListener {
    final SortDialogFragment dialog;
    private final PodcastSortOrder sortOrder;

    SortCancelListener(SortDialogFragment dialog, PodcastSortOrder sortOrder) {
        this.dialog = dialog;
        // The order to restore is fixed at construction, so later radio clicks do not change it.
        this.sortOrder = sortOrder;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Restore sort order
        AppPreferences.setPodcastListSorting(sortOrder);
    }
}
