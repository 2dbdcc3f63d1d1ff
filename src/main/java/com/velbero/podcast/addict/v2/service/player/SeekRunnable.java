/*
 * Seeks the task's media player to the given position in milliseconds. The player is read when the
 * runnable executes, not when it is created.
 */
package com.velbero.podcast.addict.v2.service.player;

// Seek position in the current playing item
class SeekRunnable implements Runnable {

	final PlayerTask playerTask;
	private final int seekPosition;

	SeekRunnable(PlayerTask playerTask, int seekPosition) {
		this.playerTask = playerTask;
		this.seekPosition = seekPosition;
	}

	@Override
	public void run() {
		playerTask.mediaPlayer.seekTo(seekPosition);
	}
}
