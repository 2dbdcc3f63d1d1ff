/*
 * Tears down a media player with stop, reset and release, in that order, on whatever thread runs
 * it. It works on the instance given at construction, not on the task's current player.
 */
package com.velbero.podcast.addict.v2.service.player;

import android.util.Log;

import com.aocate.media.MediaPlayer;
import com.velbero.podcast.addict.v2.util.MiscUtils;

/**
 * Release the player resources
 */
class ReleasePlayerRunnable implements Runnable {

	private static final String TAG = "PlayerTask";

	final PlayerTask playerTask;
	private final MediaPlayer player;

	ReleasePlayerRunnable(PlayerTask playerTask, MediaPlayer player) {
		this.playerTask = playerTask;
		this.player = player;
	}

	@Override
	public void run() {
		// Each step has its own try catching Throwable. A player that fails to stop, for example
		// one that was never prepared, still gets reset and released, and every failure is logged.
		try {
			player.stop();
		} catch (Throwable e) {
			Log.e(TAG, "Failed onPrepared() - cancelBuffering - Failed to stop the player: " + MiscUtils.getErrorMessage(e));
			com.a.a.h.a(e);
		}
		try {
			player.reset();
		} catch (Throwable e) {
			Log.e(TAG, "Failed onPrepared() - cancelBuffering - Failed to reset the player: " + MiscUtils.getErrorMessage(e));
			com.a.a.h.a(e);
		}
		try {
			player.release();
		} catch (Throwable e) {
			Log.e(TAG, "Failed onPrepared() - cancelBuffering - Failed to release the player: " + MiscUtils.getErrorMessage(e));
			com.a.a.h.a(e);
		}
	}
}
