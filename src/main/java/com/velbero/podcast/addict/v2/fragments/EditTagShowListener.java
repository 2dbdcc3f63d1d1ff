/*
 * Runs when the tag dialog appears and replaces the positive button's click handler with
 * EditTagSaveListener. The button then no longer dismisses the dialog on its own, so the dialog
 * closes only when that listener calls dismiss.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.velbero.podcast.addict.v2.model.Tag;

/**
 * Overriding the positive button listener
 */
class EditTagShowListener implements DialogInterface.OnShowListener {
    final EditTagDialogFragment dialog;
    private final EditText nameEditText;
    private final Tag tag;

    EditTagShowListener(EditTagDialogFragment tagDialogFragment, EditText nameEditText, Tag tag) {
        this.dialog = tagDialogFragment;
        this.nameEditText = nameEditText;
        this.tag = tag;
    }

    /**
     * The cast assumes the dialog is an AlertDialog, as built in EditTagDialogFragment.
     */
    @Override
    public void onShow(DialogInterface dialogInterface) {
        ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new EditTagSaveListener(this, nameEditText, tag));
    }
}
