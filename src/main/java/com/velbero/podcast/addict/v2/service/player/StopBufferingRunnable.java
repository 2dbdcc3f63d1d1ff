/*
 * Aborts buffering and shuts the player service down. It clears the buffering flag, saves a
 * not-playing status, releases the Wi-Fi lock and marks the player stopped. It then drops audio
 * focus, receivers, the foreground state and the notification, and detaches the media player under
 * the player lock. Errors in teardown are swallowed, so shutDownService is reached unless an
 * earlier call in the outer try fails.
 */
package com.velbero.podcast.addict.v2.service.player;

import android.util.Log;

import com.aocate.media.MediaPlayer;
import com.velbero.podcast.addict.v2.PlayerState;
import com.velbero.podcast.addict.v2.util.NetworkUtils;
import com.velbero.podcast.addict.v2.util.ThreadHelper;

/**
 * Stop the buffering phase and cancel a playback event
 */
class StopBufferingRunnable implements Runnable {

	private static final String TAG = "PlayerTask";

	final PlayerTask playerTask;

	StopBufferingRunnable(PlayerTask playerTask) {
		this.playerTask = playerTask;
	}

	@Override
	public void run() {
		Log.d(TAG, "stopBuffering()");

		// Only logs; the teardown continues even when another one is in progress.
		if (playerTask.pendingSeekCount.get() > 0) {
			Log.d(TAG, "stopBuffering() - already a cancelling in progress");
		}

		ThreadHelper.nameCurrentThread(this);
		playerTask.buffering = false;

		playerTask.savePlayingStatus(false);

		NetworkUtils.releaseWifiLock(playerTask.wifiLock);
		playerTask.wifiLock = null;

		if (playerTask.currentEpisode != null && playerTask.playerService != null) {
			playerTask.updatePlayerStatus(PlayerState.STOPPED);
		}

		try {
			// Incremented before teardown and not decremented here.
			playerTask.pendingSeekCount.incrementAndGet();
			playerTask.audioManager.abandonAudioFocus(playerTask);
			playerTask.unregisterReceivers();
			playerTask.playerService.stopForeground(true);
			playerTask.cancelNotification();

			try {
				// The mode and player are read before the lock, so the wake settings can still be
				// cleared on the old instance after mediaPlayer is set to null.
				boolean wakeMode = playerTask.audioMode;
				MediaPlayer player = playerTask.mediaPlayer;
				// The reset and nulling happen under the lock, so other code that takes the lock
				// sees either the old player or none.
				playerTask.playerLock.lock();
				try {
					if (!playerTask.useCustomPlayer) {
						playerTask.disableSoundEffects();
					}

					// clean player
					playerTask.resetPlayerVariables(false);
					playerTask.mediaPlayer = null;
				} finally {
					playerTask.playerLock.unlock();
				}

				// A null player throws here, which the inner catch absorbs; the service is still
				// shut down below.
				if (playerTask.wakelockHeld) {
					if (wakeMode) {
						player.setWakeMode(playerTask.context, 0);
					} else {
						player.setScreenOnWhilePlaying(false);
						player.setDisplay(null);
					}
				}
			} catch (Exception e) {
				// Nothing to do here
			}

			Log.e(TAG, "freeResources()->stopService");
			// Reached after the player cleanup even if that cleanup failed, because the inner
			// catch absorbs its errors.
			playerTask.playerService.shutDownService();
		} catch (Exception e) {
			// Nothing to do here
		}
		Log.d(TAG, "stopBuffering() - leaving");
	}
}
