/*
 * Resets the saved resume positions of a list of episodes in the background behind a progress
 * dialog. doWork passes the first params list to the database and returns how many episodes it
 * changed. onTaskFinished broadcasts a progress reset only when that count is positive, and
 * onTaskResult shows either a no-change toast or a pluralized count.
 */
package com.velbero.podcast.addict.v2.activity.task;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.EventBroadcaster;

import java.util.Collection;
import java.util.List;

public class ResetProgressTask extends DialogAsyncTask {

    @Override
    public void prepareDialog() {
        if (progressDialog != null && activity != null) {
            progressDialog.setTitle(context.getString(R.string.resetProgress));
            progressDialog.setMessage(message);
        }
    }

    @Override
    protected Long doWork(List... params) {
        super.doWork(params);
        long count = 0;
        // Only params[0] is used; null or empty params leave the count at 0, so no broadcast is
        // sent and the no-change toast appears.
        if (params != null &&  params.length > 0) {
            count = PodcastAddictApplication.getInstance().getDatabase().resetPositionsToResume((Collection) params[0]);
        }

        return count;
    }

    @Override
    protected void onTaskFinished(Long result) {
        if (result > 0) {
            EventBroadcaster.resetEpisodeProgress(context);
        }
        super.onTaskFinished(result);
    }

    @Override
    public void onTaskResult(long result) {
        String message;
        if (result == 0) {
            message = context.getString(R.string.noEpisodeUpdated);
        } else {
            message = context.getResources().getQuantityString(R.plurals.selectedEpisodesUpdated, (int) result, (int) result);
        }
        ActivityHelper.showToast(context, message);
    }
}
