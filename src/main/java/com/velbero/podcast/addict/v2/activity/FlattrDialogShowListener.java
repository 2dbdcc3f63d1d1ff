/*
 * Fills the automatic flattr settings dialog when it appears, loading the seek bar, checkbox and
 * label from AppPreferences. FlattrThresholdSeekListener rewrites the label with the same three
 * cases as the bar moves, CheckedEnableListener enables the controls when the box is toggled, and
 * FlattrSettingsSaveListener writes the values back.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;

class FlattrDialogShowListener implements DialogInterface.OnShowListener {
    private final CheckBox checkBox;
    private final TextView label;
    private final SeekBar seekBar;
    final PreferencesActivity activity;
    
    FlattrDialogShowListener(final PreferencesActivity activity, final SeekBar seekBar, final CheckBox checkBox, final TextView label) {
        this.activity = activity;
        this.seekBar = seekBar;
        this.checkBox = checkBox;
        this.label = label;
        
    }
    
    public void onShow(final DialogInterface dialogInterface) {
        final boolean automaticFlattrEnabled = AppPreferences.isAutomaticFlattrEnabled();
        final int automaticFlattrPercentage = AppPreferences.getAutomaticFlattrPercentage();
        // The bar is a 0 to 100 percentage scale; the max is set before the progress so the stored
        // value is not clamped to an older max.
        this.seekBar.setMax(100);
        this.seekBar.setProgress(automaticFlattrPercentage);
        this.checkBox.setChecked(automaticFlattrEnabled);
        // Zero or less means the start of playback, 100 or more means fully listened, and anything
        // between is formatted in, e.g. 35 gives the automaticFlattrAfter text with 35.
        if (automaticFlattrPercentage <= 0) {
            this.label.setText(
                    this.activity.getString(R.string.automaticFlattrOnStartPlaying));
        }
        else if (automaticFlattrPercentage >= 100) {
            this.label.setText(
                    this.activity.getString(R.string.automaticFlattrOnceListenedTo));
        }
        else {
            this.label.setText(this.activity.getString(R.string.automaticFlattrAfter, new Object[] { automaticFlattrPercentage }));
        }
        this.label.setEnabled(automaticFlattrEnabled);
        this.seekBar.setEnabled(automaticFlattrEnabled);
    }
}
