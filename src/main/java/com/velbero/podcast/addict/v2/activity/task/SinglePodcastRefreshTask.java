/*
 * Re-reads the feed of one podcast, given as the first ID in the first list argument, and keeps
 * the updated podcast for the result message. doWork returns a result code, onTaskFinished
 * refreshes the activity only on success, and onTaskResult shows a message for every code.
 */
package com.velbero.podcast.addict.v2.activity.task;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.AbstractActivity;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.util.RSSFeedTool;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

public class SinglePodcastRefreshTask extends DialogAsyncTask {
    private final long connectionFailureCode = -1;
    private final long serverErrorCode = -2;
    private final long successCode = 1;
    /**
     * Set by doWork from RSSFeedTool.updatePodcast and read in onTaskResult for the title. The
     * local variable in doWork shadows it.
     */
    private Podcast podcast = null;

    public SinglePodcastRefreshTask() {
    }

    @Override
    public void prepareDialog() {
        if (progressDialog != null) {
            progressDialog.setTitle(null);
            progressDialog.setMessage(message);
            configureCancel(true);
        }
    }

    @Override
    protected Long doWork(List... params) {
        super.doWork(params);
        // Missing arguments or an unknown podcast ID end as a server error, which is shown as a
        // refresh failure.
        long result = serverErrorCode;
        if (params != null && params.length > 0 && params[0] != null && !params[0].isEmpty()) {
            Podcast podcast = PodcastAddictApplication.getInstance().getPodcast((long) params[0].get(0));
            if (podcast != null) {
                // Set before the network call, so a swallowed IOException leaves the
                // connection-failure code.
                result = connectionFailureCode;
                try {
                    this.podcast = RSSFeedTool.updatePodcast(podcast, false);
                    if (this.podcast != null) {
                        result = successCode;
                    } else {
                        // A null from updatePodcast counts as a server error.
                        result = serverErrorCode;
                    }
                } catch (SocketTimeoutException ex1) {
                } catch (IOException ex2) {
                }
            }
        }
        return result;
    }

    @Override
    protected void onTaskFinished(Long result) {
        if (result == successCode) {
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
        StringBuilder sb = new StringBuilder();
        // There is no silent flag, so every code gets a message. On success the message is the
        // quoted podcast title followed by the updated string.
        if (result == connectionFailureCode) {
            sb.append(context.getString(R.string.connection_failure));
        } else if (result == serverErrorCode) {
            sb.append(context.getString(R.string.refreshPodcastFailure));
        } else if (result == successCode) {
            sb.append("'").append(PodcastHelper.getPodcastTitle(podcast)).append("' ").append(context.getString(R.string.updated));
        }
        if (sb.length() > 0) {
            ActivityHelper.showToast(context, sb.toString());
        }
    }

}
