/*
 * Background task that clears the new-comment status for each id in its first argument list and
 * reports how many rows changed. doWork adds up the per-id counts returned by the database,
 * onTaskFinished refreshes the attached activity under the shared lock, and onTaskResult turns the
 * total into a toast.
 */
package com.velbero.podcast.addict.v2.activity.task;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.AbstractActivity;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;

import java.util.List;

/**
 * Mark a list of comment ids as read
 */
public class MarkCommentIdsReadTask extends DialogAsyncTask {

    @Override
    public void prepareDialog() {
        if (progressDialog != null && activity != null) {
            progressDialog.setTitle(context.getString(R.string.markAllRead));
            progressDialog.setMessage(message);
        }
    }

    @Override
    protected Long doWork(List... args) {
        super.doWork(args);
        long updateCount = 0;
        // args[0] must hold Long ids; each id goes to the per-episode clear call and the returned
        // counts add up, so counts 2, 0 and 3 give a result of 5.
        for (Long id : (List<Long>) args[0]) {
            updateCount += PodcastAddictApplication.getInstance().getDatabase().clearCommentsNewStatusOfEpisode(id);
        }

        return updateCount;
    }

    @Override
    protected void onTaskFinished(Long result) {
        // The null check and the onUpdate call run together under the shared lock, and the cast
        // requires the attached activity to be an AbstractActivity.
        synchronized (lock) {
            if (activity != null) {
                ((AbstractActivity) activity).onUpdate();
            }
        }
        super.onTaskFinished(result);
    }

    @Override
    public void onTaskResult(long result) {
        final String msg;
        if (result == 0) {
            msg = context.getString(R.string.noCommentMarkedRead);
        } else {
            msg = context.getResources().getQuantityString(R.plurals.commentsMarkRead, (int) result, (int) result);
        }
        ActivityHelper.showToast(context, msg);
    }

}
