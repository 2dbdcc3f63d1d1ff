/*
 * Dispatches messages by their `what` code to methods of an AbstractWorkerActivity. It holds the
 * activity only through a weak reference, so a queued message does not keep the activity alive.
 * arg1 and arg2 carry the payload: flags compared with 1 or 0, ids, progress values or a
 * PlayerState ordinal.
 */
package com.velbero.podcast.addict.v2.activity;

import android.os.Handler;
import android.os.Message;

import com.velbero.podcast.addict.v2.PlayerState;

import java.lang.ref.WeakReference;

class ActivityMessageHandler extends Handler {
	/**
	 * Raw WeakReference, so handleMessage has to cast the result of get() back to
	 * AbstractWorkerActivity.
	 */
	WeakReference activityRef;

	ActivityMessageHandler(AbstractWorkerActivity activity) {
		activityRef = new WeakReference(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		// get() returns null once the activity has been collected; the whole message is then
		// ignored, unknown codes included.
		AbstractWorkerActivity activity = (AbstractWorkerActivity) activityRef.get();
		if (activity != null) {
			switch (msg.what) {
				case 4:
					activity.resetState();
					activity.hideDialogs(msg.arg1);
					break;

				case 5:
					activity.updateUi();
					break;

				case 7:
					break;

				case 8:
					// Both arguments are read as flags: only the value 1 means true.
					activity.busy = msg.arg1 == 1;
					activity.resumed = msg.arg2 == 1;
					activity.refreshData();
					break;

				case 11:
					activity.updateAll(msg.arg1);
					break;

				case 13:
					activity.refreshViews();
					break;

				case 16:
					// The flag is inverted here: arg1 of 0 passes true.
					activity.onFlagsChanged(msg.arg1 == 0, true);
					break;

				case 21:
					// With no retained state the progress values are dropped.
					if (activity.retainedState != null) {
						activity.retainedState.setProgressValue(msg.arg1);
						activity.retainedState.setProgressMax(msg.arg2);
						activity.retainedState.setInterruptible(true);
					}
					break;

				case 51:
					// arg2 indexes PlayerState.values(), so it must be a valid ordinal or the
					// lookup throws ArrayIndexOutOfBoundsException.
					activity.onEpisodeChanged(msg.arg1, PlayerState.values()[msg.arg2]);
					break;

				case 57:
					activity.onEpisodeEvent(msg.arg1, PlayerState.values()[msg.arg2]);
					break;

				case 60:
					activity.onServiceReady();
					break;

				case 71:
					activity.updateProgress(msg.arg1, msg.arg2);
					break;

				case 72:
					activity.onServiceStateChanged(msg.arg1 == 1);
					break;

				case 73:
					activity.onPlayerReady();
					break;

				case 80:
					activity.updatePlayerBar(msg.arg1, PlayerState.values()[msg.arg2]);
					break;

				// Codes not listed above go to the base Handler.
				default:
					super.handleMessage(msg);
					break;
			}
		}
	}
}
