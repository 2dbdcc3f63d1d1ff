package com.velbero.podcast.addict.v2.service.player;

import com.velbero.podcast.addict.v2.helpers.AppPreferences;

class ResumePriorityRunnable implements Runnable {

	final PlayerTask playerTask;
	private final long resumePosition;

	ResumePriorityRunnable(PlayerTask playerTask, long resumePosition) {
		this.playerTask = playerTask;
		this.resumePosition = resumePosition;
	}

	@Override
	public void run() {
		// Reset the player data and interrupt current song
		playerTask.release(false, false, false, true);

		// Then skip to the next valid episode
		if (AppPreferences.isSkipStreamedEpisodeWhenNoConnection()) {
			long nextId = playerTask.getNextValidEpisodeId();
			// A next id equal to resumePosition is treated as none found.
			if (nextId == resumePosition) {
				nextId = -1;
			}
			// Boost the priority of this thread when a next episode was found
			if (nextId != -1) {
				// The priority is raised only when another episode will start.
				Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			}
			playerTask.stopCurrentAndStartNext(false, false, nextId);
		}
	}
}
