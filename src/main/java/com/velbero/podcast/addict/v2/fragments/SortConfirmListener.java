/*
 * Handles OK in the sort dialog. SortOptionListener has already stored the chosen order, so
 * confirming only broadcasts a sort event.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.content.DialogInterface;

import com.velbero.podcast.addict.v2.helpers.EventBroadcaster;

/**
 * Confirm button event listener.
 */
class SortConfirmListener implements DialogInterface.OnClickListener {
    final SortDialogFragment dialog;
    SortConfirmListener(SortDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Uses the dialog's activity as context; the broadcast carries no order, since the
        // preference holds it.
        EventBroadcaster.sortPodcastList(dialog.getActivity());
    }
}
