/*
 * Mirrors the on/off switch onto the seek bar, the speed label and both step buttons. Speed,
 * player and preferences are left alone; the flag is saved only when OK is pressed.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

class SpeedSwitchListener implements CompoundButton.OnCheckedChangeListener {
	final SpeedAdjustmentDialog owner;
	private final TextView speedLabel;
	private final Button decreaseButton;
	private final Button increaseButton;

	SpeedSwitchListener(SpeedAdjustmentDialog owner, TextView speedLabel, Button decreaseButton, Button increaseButton) {
		this.owner = owner;
		this.speedLabel = speedLabel;
		this.decreaseButton = decreaseButton;
		this.increaseButton = increaseButton;
	}


    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
	    // A disabled label also stops ResetSpeedClickListener from receiving clicks, so reset
	    // works only while speed control is on.
	    owner.speedSeekBar.setEnabled(isChecked);
	    speedLabel.setEnabled(isChecked);
	    decreaseButton.setEnabled(isChecked);
	    increaseButton.setEnabled(isChecked);
    }
}
