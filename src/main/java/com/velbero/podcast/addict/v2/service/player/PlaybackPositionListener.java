/*
 * Gives the RemoteControlClient the current player position when it asks for it, or 0 when no
 * player task exists.
 */
package com.velbero.podcast.addict.v2.service.player;

import android.media.RemoteControlClient;

class PlaybackPositionListener implements RemoteControlClient.OnGetPlaybackPositionListener {
	final LockScreenController controller;

	PlaybackPositionListener(LockScreenController controller) {
		this.controller = controller;
	}

	@Override
	public synchronized long onGetPlaybackPosition() {
		long position = 0;
		if (PlayerTask.getInstance() != null) {
			position = PlayerTask.getInstance().getCurrentPosition();
		}
		return position;
	}
}
