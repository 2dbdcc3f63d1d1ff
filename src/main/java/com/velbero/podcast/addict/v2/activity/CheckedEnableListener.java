/*
 * Keeps a label and a seek bar enabled only while a compound button is checked, so the paired
 * controls follow the toggle each time its state changes.
 */
package com.velbero.podcast.addict.v2.activity;

import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

class CheckedEnableListener implements CompoundButton.OnCheckedChangeListener {
    private final TextView label;
    private final SeekBar seekBar;
    final PreferencesActivity activity;
    
    CheckedEnableListener(final PreferencesActivity activity, final TextView label, final SeekBar seekBar) {
        this.activity = activity;
        this.label = label;
        this.seekBar = seekBar;
        
    }
    
    /**
     * Mirrors the new checked state onto both views; nothing is saved here.
     */
    public void onCheckedChanged(final CompoundButton compoundButton, final boolean enabled) {
        this.label.setEnabled(enabled);
        this.seekBar.setEnabled(enabled);
    }
}
