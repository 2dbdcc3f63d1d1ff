/*
 * Deletes the downloaded episodes of each podcast id passed in the first params list, adding up
 * the count returned for each podcast. Afterwards onTaskFinished refreshes the activity when
 * something was deleted. onTaskResult then shows a toast with either a no-deletion message or a
 * plural count.
 */
package com.velbero.podcast.addict.v2.activity.task;

import com.velbero.podcast.addict.v2.DownloadStatus;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.AbstractActivity;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;

import java.util.List;

public class DeleteDownloadedEpisodesTask extends DialogAsyncTask {

    @Override
    public void prepareDialog() {
        if (progressDialog != null && activity != null) {
            progressDialog.setTitle(context.getString(R.string.deletion));
            progressDialog.setMessage(message);
        }
    }

    @Override
    protected Long doWork(List... params) {
        super.doWork(params);

        long result = 0;
        // Only params[0] is read, and it must hold Long podcast ids. A missing or empty list
        // leaves the count at 0.
        if (params != null && params.length > 0) {
            List<Long> podcastIds = params[0];
            for (Long podcastId : podcastIds) {
                PodcastAddictApplication.getInstance().getPlayerService();

                // Delete the podcast's downloaded episodes from database and filesystem
                List downloadedEpisodes = PodcastAddictApplication.getInstance().getDatabase().getEpisodesByDownloadStatus(podcastId, DownloadStatus.DOWNLOADED);
                // Each podcast's deletion holds the inherited lock while it uses activity, one
                // podcast at a time.
                synchronized (lock) {
                    result += ActivityHelper.deleteEpisodes(activity, downloadedEpisodes, false, false, false);
                }
            }
        }

        return result;
    }

    @Override
    protected void onTaskFinished(Long result) {
        // Refresh episode list UI
        synchronized (lock) {
            // Example: deleting 3 episodes across two podcasts gives result 3 and triggers
            // onUpdate; a result of 0 skips the refresh.
            if (activity != null && result > 0) {
                ((AbstractActivity) activity).onUpdate();
            }
        }
        super.onTaskFinished(result);
    }

    @Override
    public void onTaskResult(long result) {
        String message;
        if (result == 0) {
            message = context.getString(R.string.noEpisodeDeleted);
        } else {
            // The count is cast to int both for the plural lookup and as its format argument.
            message = context.getResources().getQuantityString(R.plurals.episodesDeleted, (int) result, (int) result) + "...";
        }
        ActivityHelper.showToast(context, message);
    }
}
