/*
 * Rewrites the threshold label as the user drags the automatic flattr seek bar; the touch start
 * and stop callbacks are empty.
 */
package com.velbero.podcast.addict.v2.activity;

import android.widget.SeekBar;
import android.widget.TextView;

import com.velbero.podcast.addict.v2.R;

class FlattrThresholdSeekListener implements SeekBar.OnSeekBarChangeListener {
    private final TextView label;
    final PreferencesActivity activity;
    
    FlattrThresholdSeekListener(final PreferencesActivity activity, final TextView label) {
        this.activity = activity;
        this.label = label;
        
    }
    
    /**
     * Same three cases as the dialog's initial label: n of 0 or less picks the start-of-playback
     * text, 100 or more the fully-listened text, and e.g. 60 formats automaticFlattrAfter with 60.
     */
    public void onProgressChanged(final SeekBar seekBar, final int n, final boolean b) {
        if (n <= 0) {
            this.label.setText(
                    this.activity.getString(R.string.automaticFlattrOnStartPlaying));
        }
        else if (n >= 100) {
            this.label.setText(
                    this.activity.getString(R.string.automaticFlattrOnceListenedTo));
        }
        else {
            this.label.setText(this.activity.getString(R.string.automaticFlattrAfter, new Object[] { n }));
        }
    }
    
    public void onStartTrackingTouch(final SeekBar seekBar) {
    }
    
    public void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
