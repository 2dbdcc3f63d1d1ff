package com.velbero.podcast.addict.v2.fragments;

import android.content.DialogInterface;

/**
 * On click listener of the rating dialog cancel button
 * <p>
 */
class RatingCancelListener implements DialogInterface.OnClickListener {

    final RatingDialogFragment fragment;

    RatingCancelListener(final RatingDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing
    }
}
