/*
 * Clears the new flag on every episode in the background without a progress dialog, then notifies
 * the optional callback with the attached activity once done.
 */
package com.velbero.podcast.addict.v2.activity.task;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.TaskCallback;

import java.util.List;

public class SettingsResetTask extends DialogAsyncTask {

    private final TaskCallback callback;

    public SettingsResetTask(TaskCallback c) {
        callback = c;
    }

    @Override
    public void prepareDialog() {
        // Drops the dialog so nothing is prepared for display; onTaskResult shows nothing either.
        progressDialog = null;
    }

    @Override
    protected Long doWork(List... params) {
        super.doWork(params);
        PodcastAddictApplication.getInstance().getDatabase().updateAllEpisodesNewStatus(false);
		return 0L;
	}
	
	@Override
	protected void onTaskFinished(Long result) {
        if (callback != null) {
            // The callback gets the attached activity, which may be null, and no result object.
            callback.onTaskComplete(activity, null);
        }
        super.onTaskFinished(result);
    }

    @Override
    public void onTaskResult(long result) {
        // Do nothing
    }
}
