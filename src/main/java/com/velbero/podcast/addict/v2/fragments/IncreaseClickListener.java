/*
 * Steps the playback speed up by one seek-bar point on a plain click of the plus button, through
 * SpeedAdjustmentDialog.increaseSpeed.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.view.View;

class IncreaseClickListener implements View.OnClickListener {
	final SpeedAdjustmentDialog owner;

	IncreaseClickListener(SpeedAdjustmentDialog owner) {
		this.owner = owner;
	}

    @Override
    public void onClick(View v) {
		owner.increaseSpeed();
    }
}
