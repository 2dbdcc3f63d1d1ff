/*
 * Ends the hold begun by DecreaseLongClickListener by clearing decreaseHeld when the finger lifts
 * or the gesture is cancelled. Returning false passes the event on, so the button still detects
 * its click and long press.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.view.MotionEvent;
import android.view.View;

class DecreaseTouchListener implements View.OnTouchListener {
	final SpeedAdjustmentDialog owner;

	DecreaseTouchListener(SpeedAdjustmentDialog owner) {
		this.owner = owner;
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			owner.decreaseHeld = false;
		}
		return false;
	}
}
