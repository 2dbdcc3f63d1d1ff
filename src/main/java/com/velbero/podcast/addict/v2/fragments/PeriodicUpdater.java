/*
 * Repeats a speed step every 100 ms while an increase or decrease control is held, posting a new
 * instance on the dialog's handler each time. It stops rescheduling once neither flag is set.
 * Increase is checked first.
 */
package com.velbero.podcast.addict.v2.fragments;

import com.velbero.podcast.addict.v2.util.ThreadHelper;

public class PeriodicUpdater implements Runnable {
    final SpeedAdjustmentDialog fragment;

    public PeriodicUpdater(SpeedAdjustmentDialog speedAdjustmentDialog) {
        this.fragment = speedAdjustmentDialog;
    }

    @Override
    public void run() {
        ThreadHelper.nameCurrentThread(this);
        if (fragment.increaseHeld) {
            fragment.increaseSpeed();
            fragment.handler.postDelayed(new PeriodicUpdater(fragment), 100);
        } else if (fragment.decreaseHeld) {
            fragment.decreaseSpeed();
            fragment.handler.postDelayed(new PeriodicUpdater(fragment), 100);
        }
    }
}
