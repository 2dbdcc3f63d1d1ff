/*
 * Enables the sleep timer dialog's OK button only while the picker shows a nonzero duration.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.widget.Button;
import android.widget.TimePicker;

/**
 * On time change listener, used to enable/disable the dialog OK button
 * <p>
 */
class TimePickerChangeListener implements TimePicker.OnTimeChangedListener {

    private final Button button;
    final SleepTimerDialogFragment fragment;

    TimePickerChangeListener(final SleepTimerDialogFragment fragment, Button button) {
        this.fragment = fragment;
        this.button = button;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // For example, 0:00 disables the button, while 0:05 or 1:00 enables it; a single nonzero
        // field is enough.
        if ((hourOfDay == 0) && (minute == 0)) {
            button.setEnabled(false);
        } else {
            button.setEnabled(true);
        }
    }
}
