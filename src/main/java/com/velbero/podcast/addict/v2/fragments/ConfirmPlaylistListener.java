/*
 * Handles the OK button. The picked order is already stored in preferences, so this only asks
 * PlaylistHelper to schedule an update of the dialog's playlist, using the dialog's host activity.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.content.DialogInterface;

import com.velbero.podcast.addict.v2.helpers.PlaylistHelper;

class ConfirmPlaylistListener implements DialogInterface.OnClickListener {
    final SortDialog dialog;

    ConfirmPlaylistListener(SortDialog sortDialog) {
        this.dialog = sortDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PlaylistHelper.schedulePlaylistUpdate(this.dialog.getActivity() , this.dialog.playlist);
    }
}
