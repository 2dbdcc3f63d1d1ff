/*
 * Reports app activity to an analytics tracker and, for episode downloads and streams, first
 * records counts in the local database. Each sending method fetches the tracker from the
 * application instance on every call, sends nothing when it is null and swallows exceptions from
 * the tracker. trackEpisodeAction combines both paths: local statistics, an optional UI refresh,
 * then trackEvent.
 */
package com.velbero.podcast.addict.v2.helpers;

import com.google.analytics.tracking.android.Tracker;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.AttributeType;
import com.velbero.podcast.addict.v2.EntityType;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.util.TextHelper;
import com.crash.reporting.CrashReporter;

public class AnalyticsHelper {

    /**
     * Tracking utilities
     */
    public static void trackPageView(String page) {
        // The page name is sent with a leading slash, so "settings" is reported as "/settings"; a
        // missing tracker or an exception means nothing is sent.
        try {
            Tracker tracker = PodcastAddictApplication.getInstance().getTracker();
            if (tracker != null)
                tracker.sendView("/" + page);
        } catch (Exception e) {
        }
    }

    public static void trackEventNoOp(String category, String action) {
    }

    public static void trackEventNoOpAlt(String category, String action) {
    }

    public static void trackEvent(String category, String action, String label, long value) {
        try {
            Tracker tracker = PodcastAddictApplication.getInstance().getTracker();
            if (tracker != null)
                tracker.sendEvent(category, action, label, value);
        } catch (Exception e) {
        }
    }

    /**
     * Writes local download or stream statistics, then sends an analytics event labelled "[title]
     * download URL", with nulls shown as empty text. A null podcast or episode does nothing.
     */
    public static void trackEpisodeAction(final String category, final Podcast podcast, final Episode episode, final boolean triggerUIRefresh) {
        // Example: an episode titled "Ep 1" with no download URL gives the label "[Ep 1] ", with
        // the podcast title as the action and 0 as the value.
        try {
            if (podcast != null && episode != null) {
                // Virtual podcasts and podcasts excluded from statistics get no local counts, but
                // they still reach the analytics event below.
                if (!podcast.isVirtual() && !PodcastHelper.isExcludedFromStatistics(podcast.getKey())) {
                    // A matching category records one hit for the episode and one for its podcast;
                    // a category other than "Download" or "Stream" writes nothing locally.
                    if ("Download".equals(category)) {
                        PodcastDatabase podcastDatabase = PodcastAddictApplication.getInstance().getDatabase();
                        podcastDatabase.insertStatistic(EntityType.EPISODE, episode.getKey(), AttributeType.DOWNLOAD, 1);
                        podcastDatabase.insertStatistic(EntityType.PODCAST, podcast.getKey(), AttributeType.DOWNLOAD, 1);
                        // EpisodeBulkActions.onResume is called only when triggerUIRefresh is
                        // true; the counts are stored either way.
                        if (triggerUIRefresh) {
                            EpisodeBulkActions.onResume(PodcastAddictApplication.getInstance());
                        }
                    } else if ("Stream".equals(category)) {
                        PodcastDatabase podcastDatabase = PodcastAddictApplication.getInstance().getDatabase();
                        podcastDatabase.insertStatistic(EntityType.EPISODE, episode.getKey(), AttributeType.STREAMING, 1);
                        podcastDatabase.insertStatistic(EntityType.PODCAST, podcast.getKey(), AttributeType.STREAMING, 1);
                        if (triggerUIRefresh) {
                            EpisodeBulkActions.onResume(PodcastAddictApplication.getInstance());
                        }
                    }
                }

                // Feeding GA reporting
                trackEvent(category,
                        PodcastHelper.getPodcastTitle(podcast),
                        "[" + TextHelper.nullToEmpty(episode.getTitle()) + "] " + TextHelper.nullToEmpty(episode.getDownloadUrl()),
                        0);
            }
        } catch (Throwable e) {
            // Any Throwable, including a database failure, goes to the crash reporter instead of
            // the caller.
            CrashReporter.logException(e);
        }
    }
}
