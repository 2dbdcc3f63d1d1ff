/*
 * On a dialog button click, writes the int given at construction back into the text field as
 * decimal text. Only the field changes, and no preference is written.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Puts the given value back into the text field
 */
class ResetValueDialogListener implements DialogInterface.OnClickListener {

    final PodcastPreferencesActivity activity;
    private final EditText textField;
    private final int value;

    ResetValueDialogListener(PodcastPreferencesActivity activityF, EditText textField, int value) {
        this.activity = activityF;
        this.textField = textField;
        this.value = value;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        textField.setText("" + value);
    }
}
