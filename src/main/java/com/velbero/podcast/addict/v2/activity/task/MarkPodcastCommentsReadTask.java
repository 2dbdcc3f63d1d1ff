/*
 * Background task that clears the new-comment status for one podcast id in a single database call.
 * It then refreshes the attached activity under the shared lock and shows a toast with the number
 * of comments changed. Unlike the id-list variants, it takes its only input at construction and
 * does not read the doWork arguments.
 */
package com.velbero.podcast.addict.v2.activity.task;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.AbstractActivity;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;

import java.util.List;

/**
 * Mark all comments of the episodes for a podcast read in background
 */
public class MarkPodcastCommentsReadTask extends DialogAsyncTask {

    private final Long podcastId;

    public MarkPodcastCommentsReadTask(Long podcastId) {
        this.podcastId = podcastId;
    }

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

        // The cast turns the database count into the long value that the task returns.
        return (long) PodcastAddictApplication.getInstance().getDatabase().clearCommentsNewStatus(podcastId);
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
        // Zero gets its own message; other counts use the plural form, so 1 and 5 are worded
        // differently.
        if (result == 0) {
            msg = context.getString(R.string.noCommentMarkedRead);
        } else {
            msg = context.getResources().getQuantityString(R.plurals.commentsMarkRead, (int) result, (int) result);
        }
        ActivityHelper.showToast(context, msg);
    }

}
