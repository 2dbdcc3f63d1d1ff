/*
 * Handles the dialog's Cancel button by setting the running player back to the speed captured when
 * the dialog was built. Preferences are not touched, and without a running player nothing happens.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.content.DialogInterface;

import com.velbero.podcast.addict.v2.service.player.PlayerTask;

class SpeedCancelListener implements android.content.DialogInterface.OnClickListener {
	final SpeedAdjustmentDialog owner;
	private final float speedAdjustment;

	SpeedCancelListener(SpeedAdjustmentDialog owner, float speedAdjustment) {
		this.owner = owner;
		this.speedAdjustment = speedAdjustment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		final PlayerTask task = PlayerTask.getInstance();
		if (task != null) {
			task.setSpeedAdjustment(speedAdjustment,true); // restore initial speed adjustment
		}
	}
}
