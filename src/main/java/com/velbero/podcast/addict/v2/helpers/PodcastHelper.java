package com.velbero.podcast.addict.v2.helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.velbero.podcast.addict.v2.MediaType;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.AbstractWorkerActivity;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.PlaylistManager;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.service.player.PlayerTask;
import com.velbero.podcast.addict.v2.util.AuthUrlUtils;
import com.velbero.podcast.addict.v2.util.TextHelper;
import com.velbero.podcast.addict.v2.util.WebTools;
import com.velbero.podcast.addict.v2.util.YoutubeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Podcast related helpers: display names, feed address, subscription and per-podcast settings.
 * The Podcast accessors are named for the columns they hold (see CursorMapper.toPodcast).
 */
public class PodcastHelper {

    /**
     * Key of the placeholder podcast that holds the files opened from outside the app (see
     * PodcastFactory.createEmpty).
     */
    private static final long STANDALONE_PODCAST_ID = -99L;

    /**
     * The custom name when one is set, the feed title otherwise. A null podcast gives "".
     */
    public static String getPodcastTitle(Podcast podcast) {
        String title = "";
        if (podcast != null) {
            title = TextUtils.isEmpty(podcast.getCustomName()) ? TextHelper.nullToEmpty(podcast.getTitle()) : podcast.getCustomName();
        }
        return title;
    }

    /**
     * The podcast name shown next to an episode. Episodes of virtual and standalone podcasts
     * carry their own album name (getVirtualPodcastName), which is preferred when present.
     */
    public static String getPodcastTitle(Podcast podcast, Episode episode) {
        if (episode != null && !TextUtils.isEmpty(episode.getVirtualPodcastName())
                && (podcast == null || podcast.isVirtual() || isStandalonePodcast(episode.getPodcastId()))) {
            return episode.getVirtualPodcastName();
        }
        return getPodcastTitle(podcast);
    }

    /**
     * Up to three upper-case initials of the podcast name, e.g. "The Daily Show" gives "TDS".
     */
    public static String getInitials(Podcast podcast) {
        StringBuilder initials = new StringBuilder();
        for (String word : getPodcastTitle(podcast).trim().split("\\s+")) {
            if (initials.length() >= 3) {
                break;
            }
            if (word.length() > 0 && Character.isLetterOrDigit(word.charAt(0))) {
                initials.append(word.charAt(0));
            }
        }
        return initials.toString().toUpperCase(Locale.getDefault());
    }

    /**
     * The "user:password" part of the feed URL, or null when the feed has none. With raw set the
     * text is kept as written in the URL (percent-encoded), ready to be put back into another URL;
     * otherwise it is decoded.
     */
    public static String getCredentials(Podcast podcast, boolean raw) {
        String credentials = null;
        if (podcast != null && AuthUrlUtils.hasUrlCredentials(podcast.getFeedUrl())) {
            Uri uri = Uri.parse(podcast.getFeedUrl());
            credentials = raw ? uri.getEncodedUserInfo() : uri.getUserInfo();
        }
        return credentials;
    }

    /**
     * True for a podcast read from a feed, false for a virtual (local folder) podcast or null.
     */
    public static boolean isFeedPodcast(Podcast podcast) {
        return podcast != null && !podcast.isVirtual();
    }

    /**
     * True for the placeholder podcast of the files opened from outside the app.
     */
    public static boolean isStandalonePodcast(long podcastId) {
        return podcastId == STANDALONE_PODCAST_ID;
    }

    /**
     * A podcast whose feed is a YouTube (gdata) feed, known by its type or by its feed URL. The
     * URL test also works for a new podcast whose type is not known yet.
     */
    public static boolean isYoutubePodcast(Podcast podcast) {
        return podcast != null && (podcast.getType() == MediaType.YOUTUBE || YoutubeUtils.isGdataFeedUrl(podcast.getFeedUrl()));
    }

    /**
     * A podcast with an http(s) feed URL. Null and virtual podcasts (a folder path) are not valid.
     */
    public static boolean isPodcastValid(Podcast podcast) {
        return podcast != null && !TextUtils.isEmpty(podcast.getFeedUrl()) && WebTools.isHttpUrl(podcast.getFeedUrl());
    }

    /**
     * Private feeds (credentials in the feed URL) and unknown podcasts are kept out of the
     * statistics.
     */
    public static boolean isExcludedFromStatistics(long podcastId) {
        Podcast podcast = PodcastAddictApplication.getInstance().getPodcast(podcastId);
        return podcast == null || AuthUrlUtils.hasUrlCredentials(podcast.getFeedUrl());
    }

    /**
     * A new podcast is submitted to the directory once its feed gave episodes, and never when it
     * is a private feed.
     */
    public static boolean isEligibleForSubmission(long podcastId) {
        return !isExcludedFromStatistics(podcastId) && PodcastAddictApplication.getInstance().getDatabase().countEpisodesOfPodcast(podcastId) > 0;
    }

    /**
     * The per-podcast overrides of the download, player, playlist and cleanup settings do not
     * apply to virtual podcasts.
     */
    public static boolean isOverrideDisabled(Podcast podcast) {
        return podcast == null || podcast.isVirtual();
    }

    /**
     * The first category of the podcast (the category column holds them separated by "/" or ","),
     * or null.
     */
    public static String getCategoryName(Podcast podcast) {
        String category = null;
        if (podcast != null && !TextUtils.isEmpty(podcast.getCategories())) {
            category = podcast.getCategories().split("[/,]")[0].trim();
        }
        return category;
    }

    /**
     * The play icon when the player is playing an episode of this podcast, 0 (no image) otherwise.
     */
    public static int getPlayingIndicatorResource(long podcastId) {
        PlayerTask playerTask = PlayerTask.getInstance();
        if (podcastId != -1 && playerTask != null && playerTask.isPlaying() && playerTask.getCurrentPodcastId() == podcastId) {
            return R.drawable.play_button;
        }
        return 0;
    }

    /**
     * Intent extras for PodcastDescriptionActivity showing this podcast alone.
     */
    public static Intent createIntent(Podcast podcast) {
        Intent intent = new Intent();
        ArrayList<Long> podcastIds = new ArrayList<>(1);
        podcastIds.add(podcast.getKey());
        intent.putExtra("podcastIds", podcastIds);
        intent.putExtra("podcastIndex", 0);
        return intent;
    }

    /**
     * Sets the feed title, trimmed. The "Uploads by " prefix of YouTube feeds is dropped. Empty
     * titles are ignored.
     */
    public static void updateTitle(Podcast podcast, String title) {
        if (podcast != null && !TextUtils.isEmpty(title)) {
            String newTitle = title.trim();
            if (isYoutubePodcast(podcast)) {
                newTitle = YoutubeUtils.removeUploadsPrefix(newTitle);
            }
            podcast.setTitle(newTitle);
        }
    }

    /**
     * Keeps the charset detected for the feed on the podcast, and in the database when persist is
     * set. Empty or unchanged values are ignored.
     */
    public static void setEncoding(Podcast podcast, String encoding, boolean persist) {
        if (podcast != null && !TextUtils.isEmpty(encoding) && !encoding.equals(podcast.getCharset())) {
            podcast.setCharset(encoding);
            if (persist) {
                PodcastAddictApplication.getInstance().getDatabase().updatePodcastCharset(podcast.getKey(), encoding);
            }
        }
    }

    /**
     * Same as updateFeedUrl(podcast, feedUrl, true).
     */
    public static boolean updateFeedUrl(Podcast podcast, String feedUrl) {
        return updateFeedUrl(podcast, feedUrl, true);
    }

    /**
     * Moves the podcast to another feed URL and stores it. As in the database, the podcast is no
     * longer complete afterwards, so the next update reads the new feed in full. Unless the URL is
     * only a corrected form of the same address (correctionOnly), the former URL is kept in the
     * podcast's list of previous URLs (getTags). Returns true when the stored row was updated.
     */
    public static boolean updateFeedUrl(Podcast podcast, String feedUrl, boolean correctionOnly) {
        boolean updated = false;
        if (podcast != null && !TextUtils.isEmpty(feedUrl) && !feedUrl.equals(podcast.getFeedUrl())) {
            if (!correctionOnly) {
                podcast.addTag(podcast.getFeedUrl());
            }
            podcast.setFeedUrl(feedUrl);
            podcast.setComplete(false);
            updated = PodcastAddictApplication.getInstance().getDatabase().updatePodcastFeedUrl(podcast);
        }
        return updated;
    }

    /**
     * Writes every column of the podcast, the update information included, and refreshes the
     * cached copy. With notifyListeners the screens showing subscriptions are told.
     */
    public static void savePodcast(Podcast podcast, boolean notifyListeners) {
        if (podcast != null) {
            PodcastAddictApplication application = PodcastAddictApplication.getInstance();
            PodcastDatabase database = application.getDatabase();
            database.updatePodcast(podcast);
            database.updatePodcastCacheStatus(podcast);
            application.cachePodcast(podcast);
            if (notifyListeners) {
                EventBroadcaster.updateSubscriptions(application, Collections.singletonList(podcast.getKey()));
            }
        }
    }

    /**
     * Subscribes or unsubscribes the podcast and stores it. Unsubscribing also clears the
     * completion flag, as the database does. With recordServerAction the change is queued for the
     * synchronisation with the server.
     */
    public static void updateSubscription(Podcast podcast, boolean subscribed, boolean recordServerAction) {
        if (podcast != null) {
            podcast.setSubscribed(subscribed);
            if (!subscribed) {
                podcast.setComplete(false);
            }
            PodcastAddictApplication.getInstance().getDatabase().setPodcastSubscribed(podcast.getKey(), subscribed);
            if (recordServerAction) {
                EpisodeBulkActions.recordSubscriptionAction(podcast.getKey(), subscribed);
            }
        }
    }

    /**
     * Unsubscribes the podcasts of the given ids and queues the changes for the server.
     */
    public static void unregisterPodcasts(List<Long> podcastIds) {
        if (podcastIds != null) {
            for (Long podcastId : podcastIds) {
                updateSubscription(PodcastAddictApplication.getInstance().getPodcast(podcastId), false, true);
            }
        }
    }

    /**
     * Stores the subscription choices made on a podcast list: the given podcasts had their
     * subscribed flag changed in memory (see AbstractPodcastListFragment.getCheckedPodcasts). Each
     * change is written and queued for the server. With refresh, the server is synchronised now
     * and the newly subscribed podcasts are updated.
     */
    public static void exportPodcasts(Activity activity, List<Podcast> podcasts, boolean refresh) {
        if (podcasts != null && !podcasts.isEmpty()) {
            List<Long> newSubscriptions = new ArrayList<>();
            for (Podcast podcast : podcasts) {
                updateSubscription(podcast, podcast.isSubscribed(), true);
                if (podcast.isSubscribed()) {
                    newSubscriptions.add(podcast.getKey());
                }
            }
            EventBroadcaster.updateSubscriptions(PodcastAddictApplication.getInstance(), null);
            if (refresh) {
                EpisodeBulkActions.syncSubscriptionsAsync(PodcastAddictApplication.getInstance());
                if (!newSubscriptions.isEmpty() && activity instanceof AbstractWorkerActivity) {
                    ((AbstractWorkerActivity) activity).updatePodcasts(newSubscriptions);
                }
            }
        }
    }

    /**
     * Takes the podcast's episodes out of the playlists and the episode caches, before they are
     * deleted.
     */
    public static void resetPodcast(long podcastId) {
        List<Long> episodeIds = PodcastAddictApplication.getInstance().getDatabase().getEpisodeIdsOfPodcast(podcastId);
        if (!episodeIds.isEmpty()) {
            PlaylistManager playlistManager = PlaylistManager.getInstance();
            for (Long episodeId : episodeIds) {
                playlistManager.removeEpisode(episodeId, EpisodeHelper.isAudioEpisodeId(episodeId), true);
            }
            EpisodeHelper.removeFromSmallCache(episodeIds);
            EpisodeHelper.removeFromLargeCache(episodeIds);
        }
    }

    public static void setCustomName(Podcast podcast, String name) {
        if (podcast != null) {
            podcast.setCustomName(name);
            PodcastAddictApplication.getInstance().getDatabase().updatePodcastCustomName(podcast.getKey(), name);
        }
    }

    /**
     * The custom name goes back to the feed title.
     */
    public static void resetCustomName(Podcast podcast) {
        if (podcast != null) {
            setCustomName(podcast, podcast.getTitle());
        }
    }

    public static void setPriority(Podcast podcast, int priority) {
        if (podcast != null) {
            podcast.setPriority(priority);
            PodcastAddictApplication.getInstance().getDatabase().updatePodcastPriority(podcast.getKey(), priority);
        }
    }

    /**
     * Keywords an episode must contain (comma separated).
     */
    public static void setFilterFieldOneText(Podcast podcast, String keywords) {
        if (podcast != null) {
            podcast.setIncludedKeywords(keywords);
            PodcastAddictApplication.getInstance().getDatabase().updateFilterIncludedKeywords(podcast.getKey(), keywords);
        }
    }

    /**
     * Keywords that exclude an episode (comma separated).
     */
    public static void setFilterFieldTwoText(Podcast podcast, String keywords) {
        if (podcast != null) {
            podcast.setExcludedKeywords(keywords);
            PodcastAddictApplication.getInstance().getDatabase().updateFilterExcludedKeywords(podcast.getKey(), keywords);
        }
    }
}
