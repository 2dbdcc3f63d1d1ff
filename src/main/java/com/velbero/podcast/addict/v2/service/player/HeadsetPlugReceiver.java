/*
 * Tracks whether a wired headset is plugged, using ACTION_HEADSET_PLUG broadcasts, and drives the
 * player task on changes. Only real transitions act: an unplug tells the task to handle it, and a
 * plug can resume or restart playback if the preference allows and no call is active. Repeated
 * events in the same state are ignored.
 */
package com.velbero.podcast.addict.v2.service.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.CallStateHelper;

/**
 * Monitor headset plug / unplug
 */
class HeadsetPlugReceiver extends BroadcastReceiver {

	private static final String TAG = "PlayerTask";

	final PlayerTask playerTask;
	/**
	 * Starts false, then set from the sticky broadcast at registration and flipped on each
	 * transition.
	 */
	private boolean headsetPlugged = false;

	HeadsetPlugReceiver(PlayerTask playerTask) {
		this.playerTask = playerTask;
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();
		// The sticky broadcast delivered on registration only records the current state, so
		// registering alone never resumes or pauses playback.
		if (action.equals(Intent.ACTION_HEADSET_PLUG) && isInitialStickyBroadcast()) {
			// A missing "state" extra reads as -1, which leaves the flag false.
			headsetPlugged = intent.getIntExtra("state", -1) == 1;
		}
		if (action.equals(Intent.ACTION_HEADSET_PLUG) && !isInitialStickyBroadcast()) {
			int state = intent.getIntExtra("state", -1);
			// -1 means the broadcast carried no state extra, so it is ignored.
			if (state != -1) {
				if (headsetPlugged && (state == 0)) {
					Log.d(TAG, "headsetDisconnected.onReceive() - UNPLUGGED");
					headsetPlugged = false;
					playerTask.headsetUnplugged(true);
				} else if (!headsetPlugged && (state == 1)) {
					Log.d(TAG, "headsetDisconnected.onReceive() - PLUGGED");
					headsetPlugged = true;
					if (AppPreferences.isResumeOnHeadsetConnect() && !CallStateHelper.isInCall(context)) {
						if (playerTask.isStopped() || playerTask.isPaused()) {
							// Cleared before any restart, whichever branch below runs.
							playerTask.resumeAfterHeadset = false;
							// With a player and an episode, a paused player resumes and a stopped
							// one restarts. Without them, playback starts only if the media-button
							// high-priority preference is set.
							if (playerTask.mediaPlayer != null && playerTask.currentEpisode != null) {
								if (playerTask.isPaused()) {
									// Resume the paused episode
									playerTask.play(false, false);
								} else {
									// Restart the current episode as the player is stopped
									playerTask.startPlaying(false, true);
								}
							} else if (AppPreferences.isMediaButtonHighPriority()) {
								playerTask.startPlaying(false, true);
							}
						}
					}
				}
			}
		}
	}
}
