/*
 * Resets playback to 1.0x when the speed label is clicked. It sets the label text, moves the seek
 * bar to 6 (6 + 4 = 10, shown as 1.0x), and sets the running player's speed, if a player exists.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.view.View;
import android.widget.TextView;

import com.velbero.podcast.addict.v2.service.player.PlayerTask;

class ResetSpeedClickListener implements View.OnClickListener {
	final SpeedAdjustmentDialog owner;
	private final TextView speedLabel;

	ResetSpeedClickListener(SpeedAdjustmentDialog owner, TextView speedLabel) {
		this.owner = owner;
		this.speedLabel = speedLabel;
	}

    @Override
    public void onClick(View v) {
	    speedLabel.setText("1.0x");
	    // If the bar is already at 6, SeekBar fires no change callback, so the label and player
	    // updates in this method are the only ones that happen.
	    owner.speedSeekBar.setProgress(6); // Offset by 4
	    final PlayerTask task = PlayerTask.getInstance();
	    // Without a running player only the dialog's display changes.
	    if (task != null) {
		    task.setSpeedAdjustment(1.0f,false);
	    }
    }
}
