package com.velbero.podcast.addict.v2.fragments;

import android.content.DialogInterface;

/**
 * Placeholder positive button listener, replaced by EditTagShowListener once the dialog is shown
 */
class EditTagOkListener implements DialogInterface.OnClickListener {

    final EditTagDialogFragment dialog;

    EditTagOkListener(EditTagDialogFragment tagDialogFragment) {
        this.dialog = tagDialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
