/*
 * Static helpers that record subscription and new-podcast actions in the application database and
 * start minimum-priority background threads for server work. Recording methods write one action
 * per id, skipping the -1 id; the batch variants can then hand off to syncSubscriptionsAsync. Each
 * method that starts server work first checks the network, with isConnected for the async starters
 * and isNetworkAllowed for syncSubscriptions and the new-podcast submitters, and syncSubscriptions
 * alone can skip its check with force.
 */
package com.velbero.podcast.addict.v2.helpers;

import android.content.Context;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.util.NetworkUtils;
import com.velbero.podcast.addict.v2.util.ThreadHelper;
import com.velbero.podcast.addict.v2.util.WebServices;

import java.util.List;

/**
 * Helper methods applying actions on lists of items and scheduling background tasks
 */
public class EpisodeBulkActions {

    /**
     * Records a subscription action for the given id (-1 is ignored)
     */
    public static void recordSubscriptionAction(long id, boolean subscribed) {
        // -1 marks a missing id, so nothing is written for it.
        if (id != -1L) {
            PodcastAddictApplication.getInstance().getDatabase().addSubscriptionAction(id, subscribed);
        }
    }

    /**
     * Records the same subscribed flag for each id; a null or empty list does nothing at all,
     * including no sync.
     */
    public static void recordSubscriptionActions(List<Long> episodeList, boolean subscribed, boolean downloadNow) {
        if ((episodeList != null) && !episodeList.isEmpty()) {
            for (long episodeId : episodeList) {
                recordSubscriptionAction(episodeId, subscribed);
            }
            onPause(PodcastAddictApplication.getInstance());
            // With downloadNow false only the database is written and no thread is started here.
            if (downloadNow) {
                syncSubscriptionsAsync(PodcastAddictApplication.getInstance());
            }
        }
    }

    public static void recordPodcastSubscriptionActions(List<Podcast> episodeList, boolean downloadNow) {
        if ((episodeList != null) && !episodeList.isEmpty()) {
            for (Podcast episode : episodeList) {
                // The flag comes from each podcast's own isSubscribed state rather than from a
                // shared argument.
                recordSubscriptionAction(episode.getKey(), episode.isSubscribed());
            }
            onPause(PodcastAddictApplication.getInstance());
            if (downloadNow) {
                syncSubscriptionsAsync(PodcastAddictApplication.getInstance());
            }
        }
    }

    public static void recordNewPodcast(Long id) {
        // The Long is unboxed, so a null element throws NullPointerException; inside
        // recordNewPodcasts that stops the loop and the transaction ends without being marked
        // successful.
        if (id.longValue() != -1L) {
            PodcastAddictApplication.getInstance().getDatabase().addNewPodcastAction(id);
        }
    }

    /**
     * Records all the new podcasts inside a single database transaction
     */
    public static void recordNewPodcasts(List<Long> episodeList) {
        if ((episodeList != null) && !episodeList.isEmpty()) {
            PodcastDatabase db = PodcastAddictApplication.getInstance().getDatabase();
            // endTransaction in finally runs even if recording one throws. setTransactionSuccessful
            // is reached only when every id was processed.
            db.beginTransactionCompat();
            try {
                for (Long episodeId : episodeList) {
                    recordNewPodcast(episodeId);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    public static void syncSubscriptions(Context context, boolean force) {
        // force skips the isNetworkAllowed check, but a null context still returns without doing
        // anything.
        if (context != null && (force || NetworkUtils.isNetworkAllowed(context, 1))) {
            PodcastAddictApplication app = PodcastAddictApplication.getInstance();
            if (AppPreferences.isResetUserSubscriptions()) {
                // If resetUserRegistrations returns false, nothing is submitted and the reset flag
                // stays set, so the next call tries the reset again.
                if (WebServices.resetUserRegistrations(context)) {
                    List<Podcast> episodes = app.getPodcasts();
                    if (episodes != null) {
                        // The subscribed podcasts are recorded as subscribed without scheduling a
                        // download.
                        recordSubscriptionActions(ActivityHelper.extractPodcastIds(episodes), true, false);
                    }
                    // The flag is cleared and the sync timestamp set to -1 only after the podcasts
                    // were re-recorded, and the changes are submitted last.
                    AppPreferences.setResetUserSubscriptions(false);
                    AppPreferences.setLastSubscriptionsSyncTimeStamp(-1L);
                    WebServices.submitSubscriptionChanges(context);
                }
            } else {
                WebServices.submitSubscriptionChanges(context);
            }
        }
    }

    public static void syncSubscriptionsAsync(Context context) {
        // Only isConnected is checked here; the work itself runs in DelayedSyncTask on a
        // minimum-priority thread.
        if (context != null && NetworkUtils.isConnected(context)) {
            ThreadHelper.startThreadWithPriority(new DelayedSyncTask(context), Thread.MIN_PRIORITY);
        }
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void sendServerDataAsync(Context context) {
        if (context != null && NetworkUtils.isConnected(context)) {
            ThreadHelper.startThreadWithPriority(new ServerSyncTask(context), Thread.MIN_PRIORITY);
        }
    }

    /**
     * Starts a background task when the skipped silence total grew since the last reported value
     */
    public static synchronized void submitSkippedSilenceStatsAsync(Context context) {
        if (context != null && NetworkUtils.isConnected(context)) {
            // Synchronized on the class, so two callers never read this pair of counters at the
            // same time.
            int totalSkippedSilence = AppPreferences.getTotalSkippedSilence();
            // Example: a total of 120 with 100 last reported gives diff 20, and the task receives
            // 20 and 120; a diff of 0 or below starts nothing.
            int diff = totalSkippedSilence - AppPreferences.getLastReportedTotalSkippedSilence();
            if (diff > 0) {
                ThreadHelper.startThreadWithPriority(new ConditionalUpdateTask(context, diff, totalSkippedSilence), Thread.MIN_PRIORITY);
            }
        }
    }

    public static void submitNewPodcastsAsync(Context context) {
        if (context != null && NetworkUtils.isNetworkAllowed(context, 1)) {
            // StartupTask receives no context; the given context is used only for the
            // isNetworkAllowed check.
            ThreadHelper.startThreadWithPriority(new StartupTask(), Thread.MIN_PRIORITY);
        }
    }

    public static void submitNewPodcasts(Context context, List<Long> episodeList) {
        // Recorded and submitted only when the network check passes. Otherwise the list is
        // dropped.
        if (context != null && NetworkUtils.isNetworkAllowed(context, 1)) {
            recordNewPodcasts(episodeList);
            submitNewPodcastsAsync(context);
        }
    }

    public static void pingUserAsync(Context context) {
        if (context != null && NetworkUtils.isConnected(context)) {
            ThreadHelper.startThreadWithPriority(new LastUpdateTask(context), Thread.MIN_PRIORITY);
        }
    }
}
