/*
 * Steps the playback speed down by one seek-bar point on a plain click of the minus button,
 * through SpeedAdjustmentDialog.decreaseSpeed.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.view.View;

class SpeedDecreaseClickListener implements View.OnClickListener {
	final SpeedAdjustmentDialog owner;

	SpeedDecreaseClickListener(SpeedAdjustmentDialog owner) {
		this.owner = owner;
	}

    @Override
    public void onClick(View v) {
	    this.owner.decreaseSpeed();
    }
}
