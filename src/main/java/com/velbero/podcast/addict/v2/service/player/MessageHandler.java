package com.velbero.podcast.addict.v2.service.player;

import android.os.Handler;
import android.os.Message;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;

/**
 * Message handler for the UI thread
 */
class MessageHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {

		// Send message to UI thread
		switch (msg.what) {
			case 4: { // Toast message
				// msg.obj must hold a String for a what of 4, otherwise the cast throws.
				String message = (String) msg.obj;
				ActivityHelper.showToast(PodcastAddictApplication.getInstance(), message);
				break;
			}
			default: {
				break;
			}
		}
	}
}
