package com.velbero.podcast.addict.v2.service.player;

// Save the playback position while playing, otherwise cancel the position saver
class PlayOrResumeRunnable implements Runnable {

	final PlayerTask playerTask;

	PlayOrResumeRunnable(PlayerTask playerTask) {
		this.playerTask = playerTask;
	}

	@Override
	public void run() {
		if (playerTask.isPlaying()) {
			try {
				// IllegalStateException is ignored, so a player leaving the playing state mid-call
				// just skips this save.
				playerTask.savePositionPeriodically();
			} catch (IllegalStateException e) {
				// Nothing to do here
			}
		} else {
			playerTask.cancelPositionSaver();
		}
	}
}
