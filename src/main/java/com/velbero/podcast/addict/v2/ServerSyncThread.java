package com.velbero.podcast.addict.v2;

import android.text.format.DateUtils;

import com.velbero.podcast.addict.v2.activity.task.NetworkListUpdateTask;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.EpisodeBulkActions;
import com.velbero.podcast.addict.v2.util.NetworkUtils;
import com.velbero.podcast.addict.v2.util.ThreadHelper;

import java.util.ArrayList;

/**
 * Exchanges the pending data with the server on a background thread: statistics and subscription
 * changes, the skipped silence total, the user ping (at most once a day) and the network list
 * (when never fetched, or a week after the last check).
 */
class ServerSyncThread extends Thread {

    final AppHandler handler;

    ServerSyncThread(AppHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        ThreadHelper.nameCurrentThread(this);
        final PodcastAddictApplication application = handler.application;
        final long now = System.currentTimeMillis();

        EpisodeBulkActions.sendServerDataAsync(application);
        EpisodeBulkActions.submitSkippedSilenceStatsAsync(application);
        if (now - AppPreferences.getUserLastPing() > DateUtils.DAY_IN_MILLIS) {
            EpisodeBulkActions.pingUserAsync(application);
        }

        // A check date reset to 0 (an unknown network was met) makes the list due at once.
        final boolean networksInitialized = AppPreferences.areNetworksInitialized();
        if ((!networksInitialized || now - AppPreferences.getNetworkUpdateDateChecks() > DateUtils.WEEK_IN_MILLIS)
                && NetworkUtils.isNetworkAllowed(application, 1)) {
            ActivityHelper.executeTaskWithList(new NetworkListUpdateTask(false, true, !networksInitialized), new ArrayList());
        }
    }

}
