/*
 * Raises the seek bar by one step when the button is clicked, up to 26, the top of the speed scale
 * set by SpeedDialogShowListener, where 26 means 3.0x.
 */
package com.velbero.podcast.addict.v2.activity;

import android.view.View;
import android.widget.SeekBar;

class SeekIncrementListener implements View.OnClickListener {
    private final SeekBar seekBar;
    final PreferencesActivity activity;
    
    SeekIncrementListener(final PreferencesActivity activity, final SeekBar seekBar) {
        this.activity = activity;
        this.seekBar = seekBar;
        
    }
    
    public void onClick(final View view) {
        if (this.seekBar.getProgress() < 26) {
            this.seekBar.setProgress(this.seekBar.getProgress() + 1);
        }
    }
}
