/*
 * Lowers the seek bar by one step when the button is clicked, stopping at 0 so progress never goes
 * below zero.
 */
package com.velbero.podcast.addict.v2.activity;

import android.view.View;
import android.widget.SeekBar;

class SeekDecrementListener implements View.OnClickListener {
    private final SeekBar seekBar;
    final PreferencesActivity activity;
    
    SeekDecrementListener(final PreferencesActivity activity, final SeekBar seekBar) {
        this.activity = activity;
        this.seekBar = seekBar;
        
    }
    
    public void onClick(final View view) {
        if (this.seekBar.getProgress() >= 1) {
            this.seekBar.setProgress(this.seekBar.getProgress() - 1);
        }
    }
}
