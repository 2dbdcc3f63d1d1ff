package com.velbero.podcast.addict.v2.fragments;

import android.content.DialogInterface;

/**
 * Does nothing when the user cancels the tag edition
 *
 */
class EditTagCancelListener implements DialogInterface.OnClickListener {
    final EditTagDialogFragment dialog;

    EditTagCancelListener(EditTagDialogFragment tagDialogFragment) {
        this.dialog = tagDialogFragment;
    }

    /**
     * The button's default dismissal is enough, so nothing happens here.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
