/*
 * Sets up the speed controls when the dialog appears. It sets the seek-bar range, moves the bar to
 * the stored speed, and shows that speed in the label.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.content.DialogInterface;
import android.widget.TextView;

class SpeedDialogShowListener implements DialogInterface.OnShowListener {
	final SpeedAdjustmentDialog owner;
	private final float speedAdjustment;
	private final TextView speedLabel;

	SpeedDialogShowListener(SpeedAdjustmentDialog owner, float speedAdjustment, TextView speedLabel) {
		this.owner = owner;
		this.speedAdjustment = speedAdjustment;
		this.speedLabel = speedLabel;
	}

	@Override
	public void onShow(DialogInterface dialogInterface) {
		// Seek bar range 0-26, offset by 4 = 0.4x-3.0x
		owner.speedSeekBar.setMax(26);
		final float initialSpeed = speedAdjustment;
		// The maximum is set first, so this value is clamped to 0..26. The cast truncates: 1.5
		// gives 15 - 4 = 11, and 1.25 gives 8.5, which becomes 8, displayed by the bar listener as
		// 1.2x.
		owner.speedSeekBar.setProgress((int) (initialSpeed*10 -4)); // Offset by 4
		// The label is then overwritten with the stored float as is; 1.5 shows "1.5x".
		speedLabel.setText(new StringBuilder().append(initialSpeed).append("x").toString());
	}
}
