/*
 * Resets or unsubscribes a list of podcasts as a background task that shows a progress dialog.
 * doWork first hands the list to the attached activity and waits until the task may go on. It then
 * unregisters the podcasts when asked to and returns the list size. onTaskFinished refreshes the
 * activity and broadcasts a subscription update under the shared lock, and onTaskResult builds a
 * summary toast from the result and the progress counters.
 */
package com.velbero.podcast.addict.v2.activity.task;

import android.content.res.Resources;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.AbstractActivity;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.EventBroadcaster;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.util.ThreadHelper;

import java.util.List;

public class PodcastResetTask extends DialogAsyncTask {

    /**
     * Fixed at construction; it picks the dialog title and decides whether doWork unregisters the
     * podcasts.
     */
    private boolean unregister = false;
	
	public PodcastResetTask(boolean unSub) {
		unregister = unSub;
	}

	@Override
	public void prepareDialog() {
		if (progressDialog != null && activity != null) {
			progressDialog.setTitle(context.getString((unregister ? R.string.unregistration : R.string.reset)));
			progressDialog.setMessage(message);
		}
	}

	@Override
	protected Long doWork(List... params) {
        long result = -1;
        super.doWork(params);
        // Only a single-list params array is handled; null or any other length skips all work and
        // returns -1.
        if (params != null &&  params.length == 1) {
            synchronized (lock) {
                // The list goes to the activity under the shared lock, before any waiting or
                // unregistering happens.
                if (activity != null) {
                    ((AbstractActivity) activity).onEpisodesLoaded(params[0]);
                }
            }
            // Wait until an activity is attached and the task is interruptible
            while (activity == null || !isInterruptible()) {
                // Polls every 100 ms with no timeout, so this background thread stays blocked
                // until an activity is attached and the task is interruptible.
                ThreadHelper.sleep(100);
            }

            if (unregister) {
                PodcastHelper.unregisterPodcasts(params[0]);
            }
            // The result is the number of podcasts in the list, whether or not they were
            // unregistered.
            result = params[0].size();
        }
        return result;
    }
	
	@Override
	protected void onTaskFinished(Long result) {
        synchronized (lock) {
            // With no activity attached, neither the refresh nor the subscription broadcast
            // happens.
            if (activity != null) {
                ((AbstractActivity) activity).onUpdate();
                EventBroadcaster.updateSubscriptions(activity, null);
            }
        }
        super.onTaskFinished(result);
    }

    @Override
    public void onTaskResult(long result) {
        Resources r = context.getResources();
        StringBuilder toast = new StringBuilder(r.getQuantityString(R.plurals.podcastsReset, (int) result, (int) result));
        // progressValue and progressMax serve as the quantities for the deleted-episodes and
        // deleted-downloads lines, and each line is added only when its count is positive.
        if (progressValue > 0) {
            toast.append("\n\t- ").append(r.getQuantityString(R.plurals.episodesDeleted, progressValue, progressValue));
        }
        if (progressMax > 0) {
            toast.append("\n\t- ").append(r.getQuantityString(R.plurals.downloadsDeleted, progressMax, progressMax));
        }
        ActivityHelper.showToast(context, toast.toString());
    }
}
