package com.velbero.podcast.addict.v2.fragments;

import com.velbero.podcast.addict.v2.util.ThreadHelper;

/**
 * Update the timer info text field every second if it exists
 * <p>
 */
class TimerUpdateRunnable implements Runnable {
    final SleepTimerDialogFragment fragment;

    TimerUpdateRunnable(final SleepTimerDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ThreadHelper.nameCurrentThread(this);
        fragment.updateRemainingTime();
    }
}
