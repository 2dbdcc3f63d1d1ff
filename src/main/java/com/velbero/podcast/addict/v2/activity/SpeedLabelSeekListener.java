/*
 * Shows the speed that the current seek bar position stands for as the user drags it; touch start
 * and stop do nothing.
 */
package com.velbero.podcast.addict.v2.activity;

import android.widget.SeekBar;
import android.widget.TextView;

class SpeedLabelSeekListener implements SeekBar.OnSeekBarChangeListener {
    private final TextView label;
    final PreferencesActivity activity;
    
    SpeedLabelSeekListener(final PreferencesActivity activity, final TextView label) {
        this.activity = activity;
        this.label = label;

    }
    
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean b) {
        // Progress p shows (p + 4) / 10 followed by x, e.g. 11 shows 1.5x and 0 shows 0.4x.
        this.label.setText(String.valueOf(new StringBuilder(String.valueOf((progress + 4) / 10.0f)).append("x").toString()));
    }
    
    public void onStartTrackingTouch(final SeekBar seekBar) {
    }
    
    public void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
