/*
 * Handles the sleep timer dialog's cancel button; the click changes nothing, so the timer and
 * preferences stay as they were while the dialog closes.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.content.DialogInterface;

/**
 * Sleep timer cancel listener (do nothing)
 */
class SleepTimerCancelListener implements DialogInterface.OnClickListener {

    final SleepTimerDialogFragment fragment;

    SleepTimerCancelListener(final SleepTimerDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing
    }
}
