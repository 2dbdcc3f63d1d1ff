/*
 * Runs when the sort dialog's Cancel button is pressed and writes the dialog's held order back to
 * preferences. The radio listener saves each pick at once but never changes that field, so this
 * undoes every pick.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.content.DialogInterface;

import com.velbero.podcast.addict.v2.helpers.AppPreferences;

/**
 * Stores the sort order the dialog was opened with again.
 */
class ApplySortListener implements DialogInterface.OnClickListener {
    final SortDialog dialog;

    ApplySortListener(SortDialog sortDialog) {
        this.dialog = sortDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppPreferences.setPlaylistSorting(this.dialog.playlist, this.dialog.sortOrder);
    }
}
