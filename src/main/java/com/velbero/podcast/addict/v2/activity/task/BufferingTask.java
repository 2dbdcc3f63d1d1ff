/*
 * Keeps a progress dialog up while the player service buffers. doWork polls every 100 ms until
 * buffering stops, the service is missing or requestCancel sets the flag, then returns 1. The
 * dialog names the host of the current stream and has a cancel button wired to
 * BufferingCancelListener.
 */
package com.velbero.podcast.addict.v2.activity.task;

import android.net.Uri;
import android.text.TextUtils;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.service.player.PlayerTask;
import com.velbero.podcast.addict.v2.util.ThreadHelper;

import java.util.List;

public class BufferingTask extends DialogAsyncTask {

    /**
     * Captured once at construction; a null service makes isBuffering false, so doWork returns at
     * once.
     */
    final PlayerTask playerService = PodcastAddictApplication.getInstance().getPlayerService();
    /**
     * Volatile because the cancel button sets it on the UI thread while doWork reads it on the
     * worker thread.
     */
    private volatile boolean cancelRequested = false;

    @Override
    public void prepareDialog() {
        if (progressDialog != null) {
            if (activity != null) {
                String url = "";
                Uri uri;

                uri = (playerService == null) ? null : playerService.getCurrentUri();
                if (uri != null) {
                    url = context.getString(R.string.connectingTo) + " " + uri.getHost() + "...";
                }
                // Falls back to fixed text when there is no service or no current URI.
                if (TextUtils.isEmpty(url)) {
                    url = "Buffering...";
                }

                progressDialog.setMessage(url);
                progressDialog.setButton(context.getString(R.string.cancel), new BufferingCancelListener(this));
            }
        }
    }

    public void requestCancel() {
        cancelRequested = true;
    }

    private boolean isBuffering() {
        return (!cancelRequested) && (playerService != null) && (playerService.isBuffering());
    }

    @Override
    protected Long doWork(List... input) {
        super.doWork(input);

        while (isBuffering()) {
            ThreadHelper.sleep(100L);
        }
        return 1L;
    }

    @Override
    protected void onTaskFinished(final Long result) {
        super.onTaskFinished(result);
    }

    @Override
    public void onTaskResult(long result) {
        // DO nothing
    }
}
