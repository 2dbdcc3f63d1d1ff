package com.velbero.podcast.addict.v2.service;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.velbero.podcast.addict.v2.DashclockAction;
import com.velbero.podcast.addict.v2.DashclockDisplay;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.PlayListActivity;
import com.velbero.podcast.addict.v2.activity.PodcastListActivity;
import com.velbero.podcast.addict.v2.database.CursorMapper;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.model.PlaylistManager;
import com.velbero.podcast.addict.v2.sort.EpisodeIdComparator;
import com.velbero.podcast.addict.v2.util.DateFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * DashClock extension bindings
 */
public class DashClockWidgetExtension extends DashClockExtension {

    /**
     * Upper bound on the number of podcast names listed in the body; once it is reached, "..."
     * follows the last separator.
     */
    final int maxEpisodes = 3;

    /**
     * Whatever the value of initial, setUpdateWhenScreenOn(true) is called after the superclass version.
     */
    @Override
    protected void onInitialize(boolean initial) {
        super.onInitialize(initial);
        setUpdateWhenScreenOn(true);
    }

    /**
     * Builds a comma-separated list naming each podcast once, using the first episode seen for it.
     * Null episodes and episodes whose podcast is not found are skipped. A null list gives "".
     * When orderByPodcastId is true, the list passed in is itself sorted in place.
     */
    private String buildEpisodeTitles(List episodesList, boolean orderByPodcastId) {
        String episodesTitles = "";
        PodcastAddictApplication application = PodcastAddictApplication.getInstance();
        if (episodesList != null) {
            if (orderByPodcastId) {
                Collections.sort(episodesList, new EpisodeIdComparator(true));
            }
            StringBuilder sb = new StringBuilder();
            // Holds the ids already named, so later episodes of the same podcast add nothing.
            Set<Long> podcastIds = new HashSet<>(episodesList.size());
            int size = episodesList.size();
            int count = 0;
            for (Object object : episodesList) {
                Episode episode = (Episode) object;
                if (episode == null) {
                    continue;
                }
                long podcastId = episode.getPodcastId();
                if (podcastIds.contains(podcastId)) {
                    continue;
                }
                Podcast podcast = application.getPodcast(podcastId);
                if (podcast == null) {
                    continue;
                }
                podcastIds.add(podcastId);
                sb.append(PodcastHelper.getPodcastTitle(podcast, episode));
                count++;
                // Once count reaches the list size, the loop stops without a separator. Example:
                // two episodes from two podcasts give "A, B".
                if (count >= size) {
                    break;
                }
                sb.append(", ");
                // Example: five episodes from five podcasts with maxEpisodes 3 give "A, B, C,
                // ...".
                if (count >= maxEpisodes) {
                    sb.append("...");
                    break;
                }
            }
            episodesTitles = sb.toString();
        }
        return episodesTitles;
    }

    /**
     * Each id is looked up, and ids with no episode are dropped. Every element must be a Long, or
     * the cast throws ClassCastException.
     */
    private String buildEpisodeTitlesFromIds(List episodeIds, boolean orderByPodcastId) {
        String episodesTitles = "";
        if (episodeIds != null) {
            List<Episode> episodesList = new ArrayList<>(episodeIds.size());
            PodcastAddictApplication application = PodcastAddictApplication.getInstance();
            PodcastDatabase database = application.getDatabase();
            for (Object object : episodeIds) {
                long episodeId = (Long) object;
                Episode episode = database.getEpisodeById(episodeId);
                if (episode != null) {
                    episodesList.add(episode);
                }
            }
            episodesTitles = buildEpisodeTitles(episodesList, orderByPodcastId);
        }
        return episodesTitles;
    }

    /**
     * Builds the card from the display preference and publishes it via publishUpdate(ExtensionData). With null
     * resources nothing is published. When the chosen source is empty, visible stays false and all
     * strings stay empty.
     */
    @Override
    protected void onUpdateData(int reason) {
        boolean visible = false;
        String episodesTitle = "";
        String status = "";
        String body = "";
        Resources res = getResources();
        if (res != null) {
            DashclockDisplay display = AppPreferences.getDashclockDisplay();
            PodcastAddictApplication application = PodcastAddictApplication.getInstance();
            PodcastDatabase database = application.getDatabase();
            List episodesList;
            switch (display) {
                case PLAYLIST_DURATION:
                    long remainingDuration = PlaylistManager.getInstance().getRemainingDuration();
                    // A remaining duration of zero leaves the card hidden.
                    if (remainingDuration > 0) {
                        status = DateFormatter.formatDuration(remainingDuration);
                        episodesTitle = status + " " + getString(R.string.playlistDuration);
                        // Copied into a new list so the titles are built from a snapshot of the
                        // playlist collection, not the live one.
                        episodesList = new ArrayList(PlaylistManager.getInstance().getEpisodeCollection());
                        body = buildEpisodeTitlesFromIds(episodesList, true);
                        visible = true;
                    }
                    break;
                case PLAYLIST_EPISODES_NUMBER:
                    episodesList = new ArrayList(PlaylistManager.getInstance().getEpisodeCollection());
                    int playlistEpisodesCount = episodesList.size();
                    if (playlistEpisodesCount > 0) {
                        status = res.getQuantityString(R.plurals.episodes, playlistEpisodesCount, playlistEpisodesCount);
                        episodesTitle = res.getQuantityString(R.plurals.playListEpisodes, playlistEpisodesCount, playlistEpisodesCount);
                        body = buildEpisodeTitlesFromIds(episodesList, true);
                        visible = true;
                    }
                    break;
                case DOWNLOADED_EPISODES_NUMBER:
                    episodesList = database.getDownloadedEpisodesByDate();
                    int numberDownloadedEpisodes = episodesList.size();
                    if (numberDownloadedEpisodes > 0) {
                        status = res.getQuantityString(R.plurals.episodes, numberDownloadedEpisodes, numberDownloadedEpisodes);
                        episodesTitle = res.getQuantityString(R.plurals.downloadedEpisodes, numberDownloadedEpisodes, numberDownloadedEpisodes);
                        body = buildEpisodeTitles(episodesList, true);
                        visible = true;
                    }
                    break;
                case TODAY_UNREAD_EPISODES_NUMBER:
                    // Results come newest first and are not re-sorted (false), so the names listed
                    // follow publication date.
                    Cursor newEpisodes = database.queryEpisodes(true, PodcastDatabase.getPublicationDateFilter(), "publication_date desc", -1, false);
                    List<Episode> todayNewEpisodes = CursorMapper.readEpisodes(newEpisodes, false);
                    int todayNewEpisodesCount = todayNewEpisodes.size();
                    if (todayNewEpisodesCount > 0) {
                        status = res.getQuantityString(R.plurals.episodes, todayNewEpisodesCount, todayNewEpisodesCount);
                        episodesTitle = res.getQuantityString(R.plurals.unreadEpisodes, todayNewEpisodesCount, todayNewEpisodesCount);
                        body = buildEpisodeTitles(todayNewEpisodes, false);
                        visible = true;
                    }
                    break;
                case UNREAD_EPISODES_NUMBER:
                    newEpisodes = database.queryEpisodes(true, PodcastDatabase.SUBSCRIBED_EPISODE_FILTER, "publication_date desc", -1, false);
                    List<Episode> newEpisodesList = CursorMapper.readEpisodes(newEpisodes, false);
                    int newEpisodesCount = newEpisodesList.size();
                    if (newEpisodesCount > 0) {
                        status = res.getQuantityString(R.plurals.episodes, newEpisodesCount, newEpisodesCount);
                        episodesTitle = res.getQuantityString(R.plurals.unreadEpisodes, newEpisodesCount, newEpisodesCount);
                        body = buildEpisodeTitles(newEpisodesList, false);
                        visible = true;
                    }
                    break;
                default:
                    break;
            }

            // Activity opened when the user clicks the extension
            Class<?> activityToLaunch = PodcastListActivity.class;
            DashclockAction dashclockAction = AppPreferences.getDashclockAction();
            // Any other action keeps PodcastListActivity.
            switch (dashclockAction) {
                case MAIN_SCREEN:
                    activityToLaunch = PodcastListActivity.class;
                    break;
                case PLAYLIST:
                    activityToLaunch = PlayListActivity.class;
                    break;
                default:
                    break;
            }
            Intent intent = new Intent(this, activityToLaunch);
            // NEW_TASK is required to start an activity from a non-activity context.
            // REORDER_TO_FRONT brings an existing instance forward instead of stacking another.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            // Publish the extension data update.
            publishUpdate(new ExtensionData()
                .visible(visible)
                .icon(R.drawable.dash_clock_logo)
                .status(status)
                .expandedTitle(episodesTitle)
                .expandedBody(body)
                .clickIntent(intent)
            );
        }
    }
}
