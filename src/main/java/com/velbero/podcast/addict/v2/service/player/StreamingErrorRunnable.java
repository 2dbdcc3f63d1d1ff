/*
 * Reports a streaming failure to the user. It shows the given message, then checks the current
 * episode's download URL with the podcast's credentials. It then shows either a generic streaming
 * error, when the URL answers with status 200, or a message derived from the returned code.
 */
package com.velbero.podcast.addict.v2.service.player;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.util.ThreadHelper;
import com.velbero.podcast.addict.v2.util.WebTools;

/**
 * Shows the given message, then a streaming error message based on the status of the episode URL
 */
class StreamingErrorRunnable implements Runnable {

	final PlayerTask playerTask;
	private final String message;

	StreamingErrorRunnable(PlayerTask playerTask, String message) {
		this.playerTask = playerTask;
		this.message = message;
	}

	@Override
	public void run() {
		try {
			ThreadHelper.nameCurrentThread(this);
			playerTask.showMessage(message);
			// A network round trip on the running thread; credentials come from the current
			// podcast.
			int code = WebTools.checkUrlStatus(playerTask.context, playerTask.currentEpisode.getDownloadUrl(), PodcastHelper.getCredentials(playerTask.currentPodcast, true));
			// A 200 means the URL itself is reachable, so a generic player error is shown instead
			// of an HTTP one.
			if (code == 200) {
				playerTask.showMessage(playerTask.context.getString(R.string.playerStreamingError));
			} else {
				String errorMessage = WebTools.getErrorMessage(code);
				playerTask.showMessage(errorMessage);
			}
		} catch (Throwable e) {
			com.a.a.h.a(e);
		}
	}
}
