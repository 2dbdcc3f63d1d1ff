/*
 * Handles seeks made on a RemoteControlClient: moves the player to the new position, then
 * republishes playing state, that position and speed so the lock screen shows the seek. Does
 * nothing when no player task exists.
 */
package com.velbero.podcast.addict.v2.service.player;

import android.media.RemoteControlClient;

class PlaybackPositionUpdateListener implements RemoteControlClient.OnPlaybackPositionUpdateListener {
	final LockScreenController controller;

	PlaybackPositionUpdateListener(LockScreenController controller) {
		this.controller = controller;
	}

	@Override
	public synchronized void onPlaybackPositionUpdate(long newPosition) {
		if (PlayerTask.getInstance() != null) {
			PlayerTask.getInstance().seekTo((int) newPosition);
			controller.setPlaybackState(PlayerTask.getInstance().isPlaying(), newPosition, PlayerTask.getInstance().getCurrentSpeed());
		}

	}
}
