/*
 * Starts a held-down speed decrease on a long press of the minus button by setting the dialog's
 * decreaseHeld flag and posting a PeriodicUpdater to the dialog's handler.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.view.View;

class DecreaseLongClickListener implements android.view.View.OnLongClickListener {
	final SpeedAdjustmentDialog owner;

	DecreaseLongClickListener(SpeedAdjustmentDialog owner) {
		this.owner = owner;
	}

	@Override
	public boolean onLongClick(View view) {
		owner.decreaseHeld = true;
		owner.handler.post(new PeriodicUpdater(owner));
		// Returning false reports the long click as not consumed.
		return false;
	}
}
