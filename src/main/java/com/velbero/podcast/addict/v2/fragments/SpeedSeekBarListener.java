/*
 * Turns each seek-bar change into a speed. It shows the new speed in the label and applies it to
 * the running player, if any, whether the change came from the user or from code.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.widget.SeekBar;
import android.widget.TextView;

import com.velbero.podcast.addict.v2.service.player.PlayerTask;

class SpeedSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final SpeedAdjustmentDialog owner;
	private final TextView speedLabel;

	SpeedSeekBarListener(SpeedAdjustmentDialog owner, TextView speedLabel) {
		this.owner = owner;
		this.speedLabel = speedLabel;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Seek bar runs from 0 to 26 but we offset it by 4 so speedAdjustment
		// will run from 0.4 to 3.0
		// [0.4 , 0.5 , ... , 1.0, ... 2.9, 3.0]
		final float newSpeedAdjustment = (progress + 4) / 10.0F;
		// For example, progress 11 gives 15 / 10 = 1.5, shown as "1.5x"; progress 0 gives "0.4x".
		speedLabel.setText(new StringBuilder().append(Float.toString(newSpeedAdjustment)).append("x").toString());

		final PlayerTask task = PlayerTask.getInstance();
		if (task!=null) {
			// fromUser is not checked, so programmatic changes from the buttons, the reset and the
			// dialog's show listener reach the player too.
			task.setSpeedAdjustment(newSpeedAdjustment,false);
		}
	}


    /**
     * No action is needed when dragging starts or stops, because each step is already applied in
     * onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar arg0) {
    }


    @Override
    public void onStopTrackingTouch(SeekBar arg0) {
    }
}
