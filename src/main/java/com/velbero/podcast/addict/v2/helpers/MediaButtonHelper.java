/*
 * Turns headset and media-button key events into player commands. onMediaButton accepts
 * ACTION_MEDIA_BUTTON intents only when headset control is enabled and no call is active, then
 * maps each fresh key press to PlayerHelper calls. Play/pause and headset-hook presses pass
 * through a click timer kept in the static lastClickTime. A second press within 400 ms runs the
 * configured double-click action through onDoubleClick. The next/previous helpers use a preference
 * to choose between track changes and in-episode skips.
 */
package com.velbero.podcast.addict.v2.helpers;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.crash.reporting.CrashReporter;
import com.velbero.podcast.addict.v2.service.PodcastAddictService;
import com.velbero.podcast.addict.v2.service.player.PlayerTask;

public class MediaButtonHelper {

	private static long lastClickTime = 0;
	private static long lastPlayClickTime = 0;
	private static long lastPauseClickTime = 0;

	/**
	 * Returns true when the configured action was carried out. After a skip or track change,
	 * seekWhilePlaying also toggles playback, but only if the player service exists and is ready
	 * to play.
	 */
	public static boolean onDoubleClick(Context context) {
		Log.d("MediaButtonHelper", "Double click");
		boolean result = false;
		boolean seekDone = false;
		switch (AppPreferences.getHeadsetDoubleClickAction()) {
			case NOTHING:
			case SKIP_BACKWARD:
				PlayerHelper.skipBackward(context, true);
				seekDone = true;
				result = true;
				break;
			case SKIP_FORWARD:
				PlayerHelper.skipForward(context, true);
				seekDone = true;
				result = true;
				break;
			case NEXT_EPISODE:
				PlayerHelper.nextEpisode(context);
				seekDone = true;
				result = true;
				break;
			case PREVIOUS_EPISODE:
				PlayerHelper.previousEpisode(context);
				seekDone = true;
				result = true;
				break;
			// Starts the service with isAutoUpdate set and does not touch playback, so no
			// follow-up toggle is done.
			case UPDATE_PODCASTS:
				Intent intent = new Intent(context, PodcastAddictService.class);
				intent.putExtra("isAutoUpdate", true);
				context.startService(intent);
				result = true;
				break;
			default:
				result = false;
				break;
		}

		if (seekDone) {
			PlayerHelper.seekWhilePlaying(context, Long.valueOf(-1L), true);
		}

		return result;
	}

	public static void nextOrSkipForward(Context context) {
		// With fast-forward controls enabled, the next button jumps within the current episode
		// instead of moving to the next one; the previous button mirrors this.
		if (AppPreferences.isFastForwardControlsEnabled()) {
			PlayerHelper.skipForward(context, true);
		} else {
			PlayerHelper.nextEpisode(context);
		}
	}

	public static void previousOrSkipBackward(Context context) {
		if (AppPreferences.isFastForwardControlsEnabled()) {
			PlayerHelper.skipBackward(context, true);
		} else {
			PlayerHelper.previousEpisode(context);
		}
	}

	public static boolean onMediaButton(Context context, Intent intent) {
		// Get the intent and the key event.
		if (context != null && intent != null) {
			String intentAction = intent.getAction();
			// only interested if the user has selected to control the player depending of the user click on the BT
			// headset
			if (intentAction != null && intentAction.equalsIgnoreCase(Intent.ACTION_MEDIA_BUTTON) && AppPreferences.isHeadsetControlEnabled()) {

				KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
				if (event != null && !CallStateHelper.isInCall(context)) {

					// When the player service is not up yet, blocks for up to 11 rounds of 100 ms
					// (about 1.1 s), so the commands below can reach the service directly if it
					// appears.
					if (AppPreferences.isMediaButtonHighPriority() && PlayerTask.getInstance() == null) {
						PlayerHelper.waitForService(10);
					}

					final int action = event.getAction();
					final int keycode = event.getKeyCode();
					final long eventTime = event.getEventTime();

					// Only the first down event of a press is handled; key-up events and
					// auto-repeats from a held button are ignored but still reported as consumed.
					if (action == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
						String eventDetails = "action: " + action + ", keycode: " + keycode + ", eventTime: " + eventTime + ", lastClickTime: " + lastClickTime + ", repeat: " + event.getRepeatCount();

						if (keycode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keycode == KeyEvent.KEYCODE_HEADSETHOOK) {
							// Example: a press at eventTime 10000 toggles playback and stores
							// 10000. A second press at 10300 (elapsed 300) runs the double-click
							// action and resets the timer to 0, so a third at 10500 is a single
							// click again. The first press of a double click has already toggled
							// playback.
							long elapsedTime = eventTime - lastClickTime;
							if (elapsedTime > 0 && elapsedTime < 400L) {
								onDoubleClick(context);
								lastClickTime = 0;
								String logText = "DoubleClick / " + eventDetails;
							} else {
								PlayerHelper.playAtPosition(context, Long.valueOf(-1L), true);
								lastClickTime = eventTime;
								String logText = "SingleClick / " + eventDetails;
							}
						} else if (keycode == KeyEvent.KEYCODE_MEDIA_PLAY) {
							PlayerHelper.seekWhilePlaying(context, Long.valueOf(-1L), true);
						} else if (keycode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
							PlayerHelper.seekWhilePaused(context, Long.valueOf(-1L), true);
						} else if (keycode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
							previousOrSkipBackward(context);
						} else if (keycode == KeyEvent.KEYCODE_MEDIA_NEXT) {
							nextOrSkipForward(context);
						} else if (keycode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
							PlayerHelper.skipForward(context, true);
						} else if (keycode == KeyEvent.KEYCODE_MEDIA_REWIND) {
							PlayerHelper.skipBackward(context, true);
						} else if (keycode == KeyEvent.KEYCODE_MEDIA_STOP) {
							PlayerHelper.stopEpisode(context, -1L, false);
						} else {
							CrashReporter.logException(new Exception("ButtonReceiver unknown keycode: " + keycode));
						}
					}
					// True means the event was taken, even when its key was ignored or unknown.
					// False is returned only when the intent, the preference, the key event or the
					// call state ruled it out.
					return true;

				}
			}
		}
		return false;
	}

}
