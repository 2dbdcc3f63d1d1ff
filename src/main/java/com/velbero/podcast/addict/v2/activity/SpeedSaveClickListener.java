/*
 * Saves the speed picked on the seek bar when the dialog button is pressed, then refreshes the
 * speed summary on the preferences activity.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.DialogInterface;
import android.widget.SeekBar;

import com.velbero.podcast.addict.v2.helpers.AppPreferences;

class SpeedSaveClickListener implements DialogInterface.OnClickListener {
    private final SeekBar seekBar;
    final PreferencesActivity activity;
    
    SpeedSaveClickListener(final PreferencesActivity activity, final SeekBar seekBar) {
        this.activity = activity;
        this.seekBar = seekBar;
        
    }
    
    /**
     * Example: progress 11 stores (11 + 4) / 10 = 1.5, the same mapping SpeedLabelSeekListener
     * shows.
     */
    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
        // Progress 0..26 maps to a speed of 0.4x..3.0x
        AppPreferences.setSpeedAdjustment((float)((this.seekBar.getProgress() + 4) / 10.0));
        this.activity.updateSpeedSummary();
    }
}
