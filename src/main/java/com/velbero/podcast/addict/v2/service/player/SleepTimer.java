/*
 * Counts a sleep timer down in one-second steps on its own thread. When it reaches zero, it stops
 * playback if the task is still playing. Interrupting the thread ends it early, and either way
 * onTimerFinished resets the state and tells the service whether it was interrupted.
 */
package com.velbero.podcast.addict.v2.service.player;

import android.util.Log;

import com.velbero.podcast.addict.v2.util.ThreadHelper;

/**
 * Manage Podcast Addict sleep / stop timer
 */
class SleepTimer implements Runnable {

	private static final String TAG = "PlayerTask";

	final PlayerTask playerTask;
	/**
	 * Volatile because the timer thread writes it while others read it through getRemainingMillis;
	 * -1 means not counting.
	 */
	private volatile long remainingMillis = -1;
	volatile boolean running = false;
	/**
	 * Stored only and exposed through isStopAtEnd; run never reads it.
	 */
	private final boolean stopAtEnd;

	public SleepTimer(PlayerTask playerTask, long durationMillis, boolean stopAtEnd) {
		this.playerTask = playerTask;
		this.remainingMillis = durationMillis;
		this.stopAtEnd = stopAtEnd;
	}

	@Override
	public void run() {
		Log.d(TAG, "SleepTimer.run()");
		ThreadHelper.nameCurrentThread(this);
		boolean interrupted = false;
		running = true;
		// Zero or negative durations skip the loop and finish at once as not interrupted. A
		// duration of 2500 takes three sleeps (1500, 500, -500), so playback stops after about 3
		// seconds.
		while (remainingMillis > 0) {
			try {
				Thread.sleep(1000);
				remainingMillis -= 1000;
				if (remainingMillis <= 0) {
					if (playerTask.isPlaying()) {
						// A task that is already paused or stopped at zero is left alone.
						playerTask.stop(true, false, true, true, true);
					}
				}
			} catch (InterruptedException e) {
				// An interrupted sleep leaves remainingMillis unchanged, and onTimerFinished then
				// sets it to -1.
				interrupted = true;
				break;
			}
		}

		onTimerFinished(interrupted);
	}

	protected void onTimerFinished(boolean interrupted) {
		running = false;
		remainingMillis = -1;
		playerTask.playerService.sendRepeatMode(interrupted);
	}

	public long getRemainingMillis() {
		return remainingMillis;
	}

	public boolean isRunning() {
		return running;
	}

	public boolean isStopAtEnd() {
		return stopAtEnd;
	}
}
