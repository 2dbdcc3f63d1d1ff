/*
 * Media session callback registered by LockScreenController; it overrides no callback method, so
 * the MediaSessionCompat.Callback defaults apply.
 */
package com.velbero.podcast.addict.v2.service.player;

class SessionCallback extends android.support.v4.media.session.MediaSessionCompat.Callback {
	final LockScreenController controller;
	private long lastPosition = 0;

	SessionCallback(LockScreenController controller) {
		super();
		this.controller = controller;
	}

}
