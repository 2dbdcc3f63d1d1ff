/*
 * Background task that sets the seen status of every episode matched by a query string in one
 * database update, then broadcasts and toasts the changed count. The query and read flag are fixed
 * at construction. doWork runs the update and flags a thumbnail cleanup when a read pass changed
 * rows and read-episode artwork deletion is on; onTaskFinished broadcasts only when the count is
 * positive.
 */
package com.velbero.podcast.addict.v2.activity.task;

import android.text.TextUtils;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.EventBroadcaster;

import java.util.List;

/**
 * Mark the episodes matching a query as read/unread in background
 */
public class MarkPodcastEpisodesReadTask extends DialogAsyncTask {

    /**
     * Passed unchanged to updateSeenStatusWhere as the selection for the update.
     */
    private final String query;
    private final boolean read;

    public MarkPodcastEpisodesReadTask(String query, boolean read) {
        this.query = query;
        this.read = read;
    }

    @Override
    public void prepareDialog() {
        if (progressDialog != null && activity != null) {
            progressDialog.setTitle(read ? context.getString(R.string.markAllRead) : context.getString(R.string.markAllUnRead));
            progressDialog.setMessage(message);
        }
    }

    @Override
    protected Long doWork(List... args) {
        super.doWork(args);

        Long updateCount = 0L;
        // A null or empty query skips the update and returns 0, so no episode changes and nothing
        // is broadcast.
        if (!TextUtils.isEmpty(query)) {
            updateCount = PodcastAddictApplication.getInstance().getDatabase().updateSeenStatusWhere(query, read);
            if (read && updateCount > 0) {
                if (AppPreferences.isDeleteReadEpisodesArtwork()) {
                    AppPreferences.setNeedThumbnailCleanup(true);
                }
            }
        }

        return updateCount;
    }

    @Override
    protected void onTaskFinished(Long result) {
        // The event is sent only when rows changed, and it is the same event for read and unread
        // passes.
        if (result > 0) {
            EventBroadcaster.markEpisodesRead(context);
        }
        super.onTaskFinished(result);
    }

    @Override
    public void onTaskResult(long result) {
        StringBuilder sb = new StringBuilder();
        if (read) {
            sb.append(context.getResources().getQuantityString(R.plurals.episodesMarkRead, (int) result, (int) result));
        } else {
            sb.append(context.getResources().getQuantityString(R.plurals.episodesMarkUnRead, (int) result, (int) result));
        }
        ActivityHelper.showToast(context, sb.toString());
    }

}
