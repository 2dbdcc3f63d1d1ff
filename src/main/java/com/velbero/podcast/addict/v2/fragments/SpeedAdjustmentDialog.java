/*
 * Dialog for adjusting playback speed. A seek bar from 0 to 26 stands for (progress + 4) / 10,
 * that is 0.4x to 3.0x. Every progress change is pushed to the player at once by
 * SpeedSeekBarListener. Plus and minus buttons step one point, and long presses set the held flags
 * and post a PeriodicUpdater. An on/off switch enables the controls. The initial speed and on/off
 * flag come from AppPreferences for the podcast of the current audio playlist episode. Cancel puts
 * that initial speed back, and OK saves the result. The package-private fields are the state that
 * the separate listener classes read and write.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.velbero.podcast.addict.v2.PlaylistType;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;

/**
 * The Switch widget used below requires API level 14.
 */
@TargetApi(14)
public class SpeedAdjustmentDialog extends BaseDialogFragment {

	/**
	 * Created when the dialog object is constructed, so it runs posted PeriodicUpdaters on that
	 * thread's looper.
	 */
	final Handler handler = new Handler();
	/**
	 * Null until onCreateDialog runs; increaseSpeed and decreaseSpeed check for that.
	 */
	SeekBar speedSeekBar = null;
	Switch enabledSwitch = null;
	/**
	 * Set by IncreaseLongClickListener and cleared by IncreaseTouchListener on release or cancel.
	 */
	boolean increaseHeld = false;
	/**
	 * Set by DecreaseLongClickListener and cleared by DecreaseTouchListener on release or cancel.
	 */
	boolean decreaseHeld = false;


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View view = inflater.inflate(R.layout.speed_adjustment_dialog, null);

		final TextView speedLabel = (TextView) view.findViewById(R.id.speed);
		speedSeekBar = (SeekBar) view.findViewById(R.id.seekBar);
		enabledSwitch = (Switch) view.findViewById(R.id.switchOnOff);
		final Button decreaseButton = (Button) view.findViewById(R.id.decrease);
		final Button increaseButton = (Button) view.findViewById(R.id.increase);

		// Speed and on/off state are stored per podcast; this id picks the podcast of the current
		// audio playlist episode.
		final long podcastId = ActivityHelper.getPlaylistEpisodePodcastId(PlaylistType.PLAYLIST_AUDIO);
		final float speedAdjustment = AppPreferences.getSpeedAdjustmentForPodcast(podcastId);
		final boolean speedPlaybackOn = AppPreferences.isSpeedPlaybackOn(podcastId);


		decreaseButton.setOnClickListener(new SpeedDecreaseClickListener(this));

		decreaseButton.setOnLongClickListener(new DecreaseLongClickListener(this));

		decreaseButton.setOnTouchListener(new DecreaseTouchListener(this));

		increaseButton.setOnClickListener(new IncreaseClickListener(this));

		increaseButton.setOnLongClickListener(new IncreaseLongClickListener(this));

		increaseButton.setOnTouchListener(new IncreaseTouchListener(this));

		// The switch is set before its listener is registered below, so this does not fire
		// SpeedSwitchListener. The bar and label are therefore enabled by hand here.
		enabledSwitch.setChecked(speedPlaybackOn);

		speedSeekBar.setEnabled(speedPlaybackOn);
		// The step buttons stay enabled here; increaseSpeed and decreaseSpeed ignore presses while
		// the switch is off.
		speedLabel.setEnabled(speedPlaybackOn);

		// Reset to default speedAdjustment
		speedLabel.setOnClickListener(new ResetSpeedClickListener(this,speedLabel));

		enabledSwitch.setOnCheckedChangeListener(new SpeedSwitchListener(this,speedLabel,decreaseButton,increaseButton));

		// Registered before the dialog shows, so the initial setProgress in
		// SpeedDialogShowListener also reaches this listener and pushes that speed to the player.
		speedSeekBar.setOnSeekBarChangeListener(new SpeedSeekBarListener(this,speedLabel));

        final Dialog dialog = new AlertDialog.Builder(this.getActivity())
            .setTitle(getString(R.string.speedAdjustment))
            .setIcon(R.drawable.play_light)
            .setView(view)
            .setNegativeButton(getActivity().getString(R.string.cancel), new SpeedCancelListener(this, speedAdjustment))
            .setPositiveButton(getActivity().getString(R.string.ok), new SpeedSaveListener(this,speedPlaybackOn))
            .create();

		// The bar's maximum and starting position are applied only when the dialog is shown, not
		// here.
		dialog.setOnShowListener(new SpeedDialogShowListener(this,speedAdjustment,speedLabel));

		return dialog;
	}

	/**
	 * Raises progress by one point, up to 26 (3.0x); for example 25 (2.9x) becomes 26, and at 26
	 * nothing changes. The resulting change callback updates the label and the player. It does
	 * nothing while the switch is off.
	 */
	public void increaseSpeed() {
		if ((enabledSwitch != null) && (speedSeekBar != null) && enabledSwitch.isChecked()) {
			int points = speedSeekBar.getProgress();
			if (points < 26) {
				points++;
				speedSeekBar.setProgress(points);
			}
		}

	}

	/**
	 * Lowers progress by one point, down to 0 (0.4x); for example 1 (0.5x) becomes 0, and at 0
	 * nothing changes. It does nothing while the switch is off.
	 */
	public void decreaseSpeed() {
		if ((enabledSwitch != null) && (speedSeekBar != null) && enabledSwitch.isChecked()) {
			int points = speedSeekBar.getProgress();
			if (points >= 1) {
				points--;
				speedSeekBar.setProgress(points);
			}
		}
	}




}
