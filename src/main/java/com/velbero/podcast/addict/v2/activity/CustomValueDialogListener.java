package com.velbero.podcast.addict.v2.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import com.velbero.podcast.addict.v2.helpers.AppPreferences;

/**
 * Stores the number typed in the dialog as the podcast's custom offset
 */
class CustomValueDialogListener implements DialogInterface.OnClickListener {

    final PodcastPreferencesActivity activity;
    private final EditText textField;

    CustomValueDialogListener(PodcastPreferencesActivity activityF, EditText textField) {
        this.activity = activityF;
        this.textField = textField;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Empty, non-numeric or out-of-int-range text is dropped silently: nothing is stored and
        // refreshOffsetSummary is not called.
        try {
            // Retrieve custom offset value
            int customOffset = Integer.parseInt(textField.getText().toString());
            AppPreferences.setPodcastOffset(activity.podcast.getKey(), customOffset);
            activity.refreshOffsetSummary(activity.podcast.getKey());
        } catch (Exception e) {
            // Ignore invalid input
        }
        // Dismisses whether or not the typed value was valid.
        dialog.dismiss();
    }
}
