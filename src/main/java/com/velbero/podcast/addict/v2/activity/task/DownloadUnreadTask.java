/*
 * Queues episodes for download from the single list in params, capped by the batch limit that
 * AppPreferences returns for the downloadOption given at construction. The work happens only when
 * the attached activity is an AbstractWorkerActivity. Afterwards the screen is refreshed if
 * anything was queued, and a toast reports the count.
 */
package com.velbero.podcast.addict.v2.activity.task;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.AbstractActivity;
import com.velbero.podcast.addict.v2.activity.AbstractWorkerActivity;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;

import java.util.List;

/**
 * Queue the given episodes for download, within the configured batch download limit
 */
public class DownloadUnreadTask extends DialogAsyncTask {

    /**
     * Passed to AppPreferences.getBatchDownloadLimit to choose the cap.
     */
    private final long downloadOption;

    public DownloadUnreadTask(long downloadOption) {
        super();
        this.downloadOption = downloadOption;
    }

    @Override
    public void prepareDialog() {
        if (progressDialog != null && activity != null) {
            progressDialog.setTitle(context.getString(R.string.downloadUnreadAction));
            progressDialog.setMessage(message);
        }
    }

    @Override
    protected Long doWork(List... params) {
        super.doWork(params);

        long result = 0;

        // Exactly one non-null list is required. Any other params leave the result at 0, which
        // shows the no-new-download toast.
        if (params != null && params.length == 1 && params[0] != null) {
            List episodes = params[0];
            synchronized (lock) {
                // Any other activity type, including null, also yields 0.
                if (activity instanceof AbstractWorkerActivity) {
                    int maxQueuedDownloads = AppPreferences.getBatchDownloadLimit(downloadOption);
                    // result is the count returned by downloadEpisodesLimited, which drives both
                    // the refresh and the toast.
                    result = ActivityHelper.downloadEpisodesLimited((AbstractWorkerActivity) activity, episodes, maxQueuedDownloads);
                }
            }
        }

        return result;
    }

    @Override
    protected void onTaskFinished(Long result) {
        // Refresh episode list UI
        if (result > 0) {
            // onUpdate is called only when at least one episode was queued and an activity is
            // attached.
            synchronized (lock) {
                if (activity != null) {
                    ((AbstractActivity) activity).onUpdate();
                }
            }
        }
        super.onTaskFinished(result);
    }

    @Override
    public void onTaskResult(long result) {
        String message;
        if (result == 0) {
            message = context.getString(R.string.noNewDownload);
        } else {
            message = context.getResources().getQuantityString(R.plurals.newEpisodesToDownload, (int) result, (int) result);
        }
        ActivityHelper.showToast(context, message);
    }
}
