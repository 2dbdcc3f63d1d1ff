/*
 * Rebuilds the player task's broadcast receivers and refreshes the lockscreen widget. It
 * unregisters first so that the new registration starts from none, and only then updates the
 * widget.
 */
package com.velbero.podcast.addict.v2.service.player;

import android.util.Log;

import com.velbero.podcast.addict.v2.util.ThreadHelper;

// Update the lockscreen widget setup
class LockScreenWidgetRunnable implements Runnable {

	private static final String TAG = "PlayerTask";

	final PlayerTask playerTask;

	LockScreenWidgetRunnable(PlayerTask playerTask) {
		this.playerTask = playerTask;
	}

	@Override
	public void run() {
		Log.d(TAG, "updateLockScreenWidgetSetup.run()");
		ThreadHelper.nameCurrentThread(this);

		playerTask.unregisterReceivers();
		playerTask.registerReceivers();

		playerTask.updateLockScreenWidget();
	}
}
