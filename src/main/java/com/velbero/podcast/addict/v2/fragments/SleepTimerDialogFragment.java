/*
 * Shows a sleep timer dialog whose mode is chosen from the player task state when the dialog is
 * created. With a timer running, the picker is hidden, the checkbox is locked, and the remaining
 * time is refreshed once a second by a Handler posting updateRunnable, which calls back into
 * updateRemainingTime. Otherwise the picker starts at the last saved duration. onResume, which
 * runs after the dialog is shown, relabels OK as a disable button or attaches the picker change
 * listener. onDestroyView removes pending callbacks so the refresh loop ends with the view.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.service.player.PlayerTask;
import com.velbero.podcast.addict.v2.util.DateFormatter;

/**
 * Sleep timer DialogFragment
 * <p>
 */
public class SleepTimerDialogFragment extends BaseDialogFragment {

    /**
     * Shared between dialog creation and the refresh loop; while it is null, updateRemainingTime
     * does nothing.
     */
    private TextView remainingTimeView = null;
    /**
     * Non-null only in running-timer mode; clearing it stops further reposting.
     */
    private Handler handler = null;

    /**
     * A single instance, so removeCallbacks removes exactly what was posted.
     */
    private final Runnable updateRunnable = new TimerUpdateRunnable(this);

    /**
     * Update the remaining time of the timer, or close the dialog when the timer is dismissed
     */
    final void updateRemainingTime() {
        try {
            if ((remainingTimeView != null) && (PlayerTask.getInstance() != null)) {
                long delay = PlayerTask.getInstance().getRemainingSleepTime();
                remainingTimeView.setText(DateFormatter.formatDuration(delay));
                // Reposts itself each second while the timer is enabled. Once the timer is off and
                // no time remains, the dialog dismisses; if it is off with time left, the loop
                // simply stops.
                if ((handler != null) && PlayerTask.getInstance().isSleepTimerEnabled()) {
                    handler.postDelayed(updateRunnable, 1000);
                } else if (delay <= 0) {
                    dismiss();
                }
            }
        } catch (Exception e) {
            // Do nothing
        }
    }


    @Override
    public void onDestroyView() {
        if (handler != null) {
            // Removes any pending tick; setting the field to null keeps an in-flight call from
            // posting again.
            handler.removeCallbacks(updateRunnable);
            handler = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-read here because the timer state can change after the dialog was created.
        boolean sleepTimerEnabled = (PlayerTask.getInstance() != null) && PlayerTask.getInstance().isSleepTimerEnabled();
        AlertDialog alertDialog = (AlertDialog) getDialog();
        if (alertDialog != null) {
            final Button okButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (sleepTimerEnabled) {
                // The label matches the confirm listener, which disables the timer in this mode.
                okButton.setText(getString(R.string.disableTimer));
            } else {
                // On timer duration change, disable the OK button if time is 0
                TimePicker timePicker = (TimePicker) alertDialog.findViewById(R.id.timePicker);
                // Only picker changes made after this point reach the listener.
                timePicker.setOnTimeChangedListener(new TimePickerChangeListener(this, okButton));
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null root is passed because the AlertDialog hosts the view.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.sleep_timer_layout, null);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker);
        final CheckBox stopWhenDoneCheckBox = (CheckBox) view.findViewById(R.id.stopWhenEpisodeDoneCheckBox);
        remainingTimeView = (TextView) view.findViewById(R.id.remainingTime);

        // Set 24h timePicker mode
        timePicker.setIs24HourView(true);

        // Read preferences
        boolean stopWhenEpisodeEnds = (PlayerTask.getInstance() != null) && PlayerTask.getInstance().isStopWhenEpisodeEnds();
        // This flag is also handed to the confirm listener as its stopWhenDone value.
        boolean sleepTimerEnabled = (PlayerTask.getInstance() != null) && PlayerTask.getInstance().isSleepTimerEnabled();
        stopWhenDoneCheckBox.setChecked(stopWhenEpisodeEnds);

        if (sleepTimerEnabled) {
            timePicker.setVisibility(View.GONE);
            remainingTimeView.setVisibility(View.VISIBLE);
            // Disable checkbox if a timer has already been launched
            stopWhenDoneCheckBox.setEnabled(false);

            try {
                // Fills the text at once. Its own posting is skipped because handler is still null
                // here, so the block below starts the loop once.
                updateRemainingTime();
                if (handler == null) {
                    handler = new Handler();
                    handler.postDelayed(updateRunnable, 1000);
                }
            } catch (Exception e) {
                // Do nothing
            }
            remainingTimeView.setText(DateFormatter.formatDuration(PlayerTask.getInstance().getRemainingSleepTime()));
        } else {
            long lastTimerDuration = AppPreferences.getLastTimerDuration();
            // Enable checkbox if no timer has started
            stopWhenDoneCheckBox.setEnabled(true);

            // For example, 5,400,000 ms gives 1 hour with 1,800,000 left over, then 30 minutes;
            // seconds are dropped.
            int hours = (int) (lastTimerDuration / DateUtils.HOUR_IN_MILLIS);
            lastTimerDuration = lastTimerDuration % DateUtils.HOUR_IN_MILLIS;
            int minutes = (int) (lastTimerDuration / DateUtils.MINUTE_IN_MILLIS);

            timePicker.setCurrentHour(hours);
            timePicker.setCurrentMinute(minutes);
        }

        // The confirm listener receives the mode flag captured above together with the picker and
        // checkbox it reads on click.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.sleepTimer))
                .setIcon(R.drawable.ic_audio_alarm)
                .setView(view)
                .setNegativeButton(getActivity().getString(R.string.cancel), new SleepTimerCancelListener(this))
                .setPositiveButton(getActivity().getString(R.string.ok), new SleepTimerConfirmListener(this, sleepTimerEnabled, timePicker, stopWhenDoneCheckBox))
                .create();
    }
}
