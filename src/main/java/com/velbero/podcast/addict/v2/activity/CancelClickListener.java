/*
 * Cancel button handler for the add-podcast dialog; closes it through the fragment's dismiss
 * rather than the DialogInterface it receives.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final AddPodcastDialogFragment fragment;

    CancelClickListener(AddPodcastDialogFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        this.fragment.dismiss();
    }
}
