package com.velbero.podcast.addict.v2.fragments;

import android.content.DialogInterface;

import com.velbero.podcast.addict.v2.activity.AbstractWorkerActivity;
import com.velbero.podcast.addict.v2.PlaylistType;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.PlaybackStateHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.service.player.PlayerTask;

class SpeedSaveListener implements android.content.DialogInterface.OnClickListener {

	final SpeedAdjustmentDialog owner;
	private final boolean initiallyEnabled;

	SpeedSaveListener(SpeedAdjustmentDialog owner, boolean initiallyEnabled) {
		this.owner = owner;
		this.initiallyEnabled = initiallyEnabled;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Progress 6 gives (6 + 4) / 10 = 1.0x. Progress 26 gives 3.0x.
		float reference = (float) (owner.speedSeekBar.getProgress() + 4);
		float newAdjustment = (float) (reference/10.0);

		// 10 / 10.0 is exactly 1.0, so the compare is exact. Choosing 1.0x saves the feature as
		// off even while the switch is on.
		boolean willBeEnabled;
		// When entering the default value, we reset the flag and switch
		// automatically to OFF
		willBeEnabled = (newAdjustment!=1.0)&&owner.enabledSwitch.isChecked();

		// Both the on flag and the speed are saved, even when off, so the chosen speed stays
		// stored for the podcast.
		final long podcastId = ActivityHelper.getPlaylistEpisodePodcastId(PlaylistType.PLAYLIST_AUDIO);
		// Save the new setting for the current podcast
		AppPreferences.setSpeedPlaybackOn(podcastId,willBeEnabled);
		AppPreferences.setSpeedAdjustmentForPodcast(podcastId, newAdjustment);

		// Apply the new setting immediately
		final PlayerTask task = PlayerTask.getInstance();
		if (task != null) {
			task.setSpeedAdjustment(newAdjustment,true);
		}

		// This will update the player immediately instead of waiting for the next
		// player thread cycle
		if (owner.getFragmentActivity()!=null) {
			((AbstractWorkerActivity) owner.getFragmentActivity()).onPlayerSlide(newAdjustment);
		}

		// Notify change in on/off
		if (initiallyEnabled != willBeEnabled) {
			// Notify a change of state
			PlaybackStateHelper.refreshPlaybackState();
		}
	}
}
