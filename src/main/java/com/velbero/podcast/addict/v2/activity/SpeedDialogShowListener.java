/*
 * Sets up the playback speed dialog when shown: a 0 to 26 bar and a label built from the stored
 * speed.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.DialogInterface;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velbero.podcast.addict.v2.helpers.AppPreferences;

class SpeedDialogShowListener implements DialogInterface.OnShowListener {
    private final SeekBar seekBar;
    private final TextView label;
    final PreferencesActivity activity;
    
    SpeedDialogShowListener(final PreferencesActivity activity, final SeekBar seekBar, final TextView label) {
        this.activity = activity;
        this.seekBar = seekBar;
        this.label = label;
        
    }
    
    public void onShow(final DialogInterface dialogInterface) {
        this.seekBar.setMax(26);
        final float speedAdjustment = AppPreferences.getSpeedAdjustment();
        // Inverse of speed = (progress + 4) / 10, truncated to int; e.g. a speed of 1.5 gives 15 -
        // 4 = 11, and 1.0 gives 6.
        this.seekBar.setProgress((int)(10.0f * speedAdjustment - 4.0f));
        this.label.setText(new StringBuilder(String.valueOf(speedAdjustment)).append("x").toString());
    }
}
