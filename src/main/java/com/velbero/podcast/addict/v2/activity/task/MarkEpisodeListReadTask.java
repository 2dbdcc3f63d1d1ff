/*
 * Background task that sets the seen status of a fixed list of episode ids, given with the read
 * flag at construction, in one database call rather than one call per id. When a read pass changes
 * rows and artwork deletion for read episodes is enabled, it flags a thumbnail cleanup. After the
 * work it broadcasts an episodes-read event if the count is positive, and it shows a plural toast
 * with that count.
 */
package com.velbero.podcast.addict.v2.activity.task;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.EventBroadcaster;

import java.util.List;

/**
 * Mark episodes from a list of ids as read/unread in background
 */
public class MarkEpisodeListReadTask extends DialogAsyncTask {

    /**
     * The ids come from here and not from the doWork arguments, which are only handed to the base
     * class.
     */
    private final List episodeIds;
    private final boolean read;

    public MarkEpisodeListReadTask(List episodeIds, boolean read) {
        this.episodeIds = episodeIds;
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

        long updateCount = 0;
        // A null or empty list skips the database and returns 0, so no cleanup flag is set and no
        // broadcast is sent.
        if (episodeIds != null && !episodeIds.isEmpty()) {
            updateCount = PodcastAddictApplication.getInstance().getDatabase().setEpisodesSeen(episodeIds, read);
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
