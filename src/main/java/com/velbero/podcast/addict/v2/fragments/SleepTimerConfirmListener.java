/*
 * Applies the sleep timer dialog's OK action to the running player task. If a timer was running
 * when the dialog was built, it turns the timer off. Otherwise it starts a timer from the picker's
 * hours and minutes, passes the checkbox value along, and saves that duration as the last one
 * used.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.content.DialogInterface;
import android.text.format.DateUtils;
import android.widget.CheckBox;
import android.widget.TimePicker;

import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.service.player.PlayerTask;

/**
 * Sleep timer OK listener, used to save new sleep timer values
 * <p>
 */
class SleepTimerConfirmListener implements DialogInterface.OnClickListener {

    /**
     * Set by SleepTimerDialogFragment from whether a timer was running when the dialog was built;
     * true turns OK into disabling the timer.
     */
    private final boolean stopWhenDone;
    private final TimePicker picker;
    private final CheckBox box;
    final SleepTimerDialogFragment fragment;

    SleepTimerConfirmListener(final SleepTimerDialogFragment fragment, boolean stopWhenDone, TimePicker picker, CheckBox box) {
        this.fragment = fragment;
        this.stopWhenDone = stopWhenDone;
        this.picker = picker;
        this.box = box;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final PlayerTask task = PlayerTask.getInstance();
        // With no player task, the click does nothing and no duration is saved.
        if (task != null) {
            if (stopWhenDone) {
                task.disableSleepTimer(false);
            } else {
                // For example, 1 h 30 min gives 3,600,000 + 1,800,000 = 5,400,000 ms; the long
                // casts keep the products in long arithmetic.
                long delay = ((long) picker.getCurrentHour() * DateUtils.HOUR_IN_MILLIS + (long) picker.getCurrentMinute() * DateUtils.MINUTE_IN_MILLIS);
                task.setSleepTimer(delay, box.isChecked());
                // The saved value is what the dialog reads back to preset the picker next time.
                AppPreferences.setLastTimerDuration(delay);
            }
        }
    }
}
