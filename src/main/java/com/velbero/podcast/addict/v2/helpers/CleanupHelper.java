/*
 * Removes downloaded episodes and manages a trash that holds them before their files are deleted.
 * An inexact hourly alarm starts the service with a cleanTrash extra. cleanupPodcast picks
 * episodes past a podcast's count or age limit and hands their ids to deleteEpisodes, which either
 * adds trash records (trash enabled) or deletes the files at once. emptyTrash later deletes files
 * for the ids from getExpiredTrashItemIds and drops their trash records, while moveEpisodesToTrash
 * removes trash records and marks the episodes downloaded again. The shared PendingIntent is
 * guarded by cleanupLock, and the deletion paths end with a local episode-deletion broadcast.
 */
package com.velbero.podcast.addict.v2.helpers;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.util.Log;

import com.velbero.podcast.addict.v2.AutoDownloadMode;
import com.velbero.podcast.addict.v2.PlaylistType;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.PlaylistManager;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.service.PodcastAddictService;
import com.velbero.podcast.addict.v2.util.FileTools;
import com.velbero.podcast.addict.v2.util.ThreadHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CleanupHelper {

    /**
     * Guards cleanupIntent, which scheduling reads and replaces and getCleanupIntent reads.
     */
    private static final Object cleanupLock = new Object();
    /**
     * Null until a scheduling call in this process finds an existing service PendingIntent or
     * creates one.
     */
    private static PendingIntent cleanupIntent = null;

    /**
     * May return null when no alarm intent has been found or created yet.
     */
    public static PendingIntent getCleanupIntent() {
        synchronized (cleanupLock) {
            return cleanupIntent;
        }
    }

    /**
     * Cancels any alarm it can find first, then re-arms only when the trash preference is enabled,
     * so calling it after that preference changes both starts and stops cleanups. The alarm uses
     * RTC, so it does not wake the device. It is inexact, with the first run about 10 seconds from
     * now and later runs roughly every hour.
     */
    public static void scheduleAutoTrashCleanup(Context context) {
        Log.i("CleanupHelper", "setupAutoTrashCleanerService()");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        synchronized (cleanupLock) {
            // Looks up an alarm intent left by an earlier process, without creating one.
            if (cleanupIntent == null)
                cleanupIntent = PendingIntent.getService(context, 1,
                        new Intent(context, PodcastAddictService.class).putExtra("cleanTrash", true), PendingIntent.FLAG_NO_CREATE);
        }
        cancelAutoTrashCleanup(alarmManager);
        if (AppPreferences.isTrashEnabled()) {
            Intent appWidgetIntent = new Intent(context, PodcastAddictService.class);
            appWidgetIntent.putExtra("cleanTrash", true);
            synchronized (cleanupLock) {
                // Request code 1 and an intent equal to the one in the lookup above address the
                // same alarm slot, so repeated calls replace the alarm rather than add more.
                cleanupIntent = PendingIntent.getService(context, 1,
                        appWidgetIntent, 0);
            }
            // For example, scheduled at time T, the first run is due near T + 10000 ms, then about
            // every 3600000 ms.
            alarmManager.setInexactRepeating(AlarmManager.RTC,
                    System.currentTimeMillis() + (10L * DateUtils.SECOND_IN_MILLIS),
                    DateUtils.HOUR_IN_MILLIS,
                    getCleanupIntent());
        }
    }

    private static void cancelAutoTrashCleanup(AlarmManager alarmManager) {
        if (alarmManager != null) {
            synchronized (cleanupLock) {
                // Nothing to cancel when no matching PendingIntent exists.
                // getCleanupIntent() re-acquires cleanupLock, which Java monitors allow.
                if (cleanupIntent != null)
                    alarmManager.cancel(getCleanupIntent());
            }
        }
    }

    /**
     * Returns the number of ids handed to deleteEpisodes, or 0 for a null argument or when no
     * episode matched. Expired trash is emptied silently first, whatever the limits.
     */
    public static int cleanupPodcast(Context context, Podcast podcast) {
        int results = 0;
        if (context != null) {
            if (podcast != null) {

                // First, take care of the Trash folder
                emptyTrash(context, true);

                // Then take care of regular episodes
                List<Episode> episodesToRemove = new ArrayList<>();

                boolean keepFavorites = AppPreferences.isKeepFavoritesUponAutoDeletion();

                // Handle Keep number of episodes option
                int maxNumberOfEpisodesToKeep = AppPreferences.getNumberOfEpisodesToKeep(podcast.getKey());
                // Zero or a negative value disables the count limit for this podcast.
                if (maxNumberOfEpisodesToKeep > 0) {
                    episodesToRemove.addAll(findEpisodesByCount(podcast.getKey(), maxNumberOfEpisodesToKeep, keepFavorites));
                }

                // Handle Keep only Episodes less than
                long nbDays = AppPreferences.getDeleteOldEpisodes(podcast.getKey());
                if (nbDays > 0) {
                    // For example, nbDays 7 gives 7 * 86400000 = 604800000 ms as the maximum age.
                    long maxEpisodeAge = nbDays * DateUtils.DAY_IN_MILLIS;
                    episodesToRemove.addAll(findEpisodesOlderThan(context, podcast.getKey(), maxEpisodeAge, keepFavorites));
                }

                // When neither rule matched, nothing is deleted or broadcast.
                if (!episodesToRemove.isEmpty()) {
                    List<Long> list = ActivityHelper.extractPodcastIds(episodesToRemove);
                    deleteEpisodes(context, list, true);
                    results = list.size();
                }
            }
        }

        return results;
    }

    /**
     * A non-positive limit returns an empty list without a query. Otherwise whatever the database
     * returns for the limit and the favorites flag is treated as removable.
     */
    static List<Episode> findEpisodesByCount(Long podcastId, int maxNumberOfEpisodesToKeep, boolean keepFavorites) {

        List<Episode> episodesToRemove = new ArrayList<>();

        if (maxNumberOfEpisodesToKeep > 0) {
            episodesToRemove.addAll(PodcastAddictApplication.getInstance().getDatabase().getDownloadedEpisodesOfPodcast(podcastId, maxNumberOfEpisodesToKeep, keepFavorites));
        }

        return episodesToRemove;
    }

    /**
     * Returns an empty list for a null context or a non-positive age; maxEpisodeAge is a duration
     * in milliseconds, not a timestamp.
     */
    static List<Episode> findEpisodesOlderThan(Context context, Long podcastId, long maxEpisodeAge, boolean keepFavorites) {

        List<Episode> episodesToRemove = new ArrayList<>();

        if (context != null) {
            if (maxEpisodeAge > 0) {
                episodesToRemove.addAll(PodcastAddictApplication.getInstance().getDatabase().getDownloadedEpisodesOlderThan(podcastId, maxEpisodeAge, keepFavorites));
            }
        }

        return episodesToRemove;
    }

    /**
     * Clears the download flags in the database before handling files, then updates the playlist
     * and the large cache. With the trash enabled the files stay on disk and only trash records
     * with the current time are added. Otherwise deleteEvictedEpisodes removes the files at once
     * and leaves trash records alone. Does nothing for a null or empty list or a null context.
     */
    public static void deleteEpisodes(Context context, List<Long> episodesToDelete, boolean forceVisualRefresh) {
        if (episodesToDelete != null && !episodesToDelete.isEmpty() && context != null) {

            if (forceVisualRefresh) {
                PlayerHelper.enqueueEpisodes(context, episodesToDelete);
            }

            // Managing mark as read pref
            PodcastAddictApplication.getInstance().getDatabase().markEpisodesNotDownloaded(episodesToDelete, AppPreferences.isMarkReadUponAutoDeletion());

            if (AppPreferences.isTrashEnabled()) {
                purgeEpisodes(context, episodesToDelete);
            } else {
                deleteEvictedEpisodes(context, episodesToDelete, false);
            }

            PlaylistManager.getInstance().enqueueEpisodes(episodesToDelete, true);
            EpisodeHelper.removeFromLargeCache(episodesToDelete);
        }
    }

    /**
     * Each id gets the current time as its trash timestamp, and the files remain until emptyTrash
     * processes these records.
     */
    private static void purgeEpisodes(Context context, List<Long> episodesToDelete) {
        PodcastAddictApplication.getInstance().getDatabase().addTrashItems(episodesToDelete, System.currentTimeMillis());
        EventBroadcaster.deleteEpisodes(context, episodesToDelete);
    }

    /**
     * Runs emptyTrash on a new minimum-priority thread; a null activity starts nothing.
     */
    public static void startCleanupInBackground(final Activity activity, final boolean isManualCleanup) {
        if (activity != null) {
            ThreadHelper.startThreadWithPriority(new CleanupTask(activity, isManualCleanup), Thread.MIN_PRIORITY);
        }
    }

    /**
     * Returns how many ids getExpiredTrashItemIds gave, or 0 when there are none. Unless silent, a
     * plural message is shown: posted to the UI thread when context is an Activity, otherwise
     * passed straight to ActivityHelper.showToast. For example, 3 ids give ret 3 and the quantity
     * string for 3.
     */
    public static int emptyTrash(final Context context, boolean silent) {
        int ret = 0;
        List<Long> trashedEpisodes = PodcastAddictApplication.getInstance().getDatabase().getExpiredTrashItemIds();
        if (trashedEpisodes != null && !trashedEpisodes.isEmpty()) {
            ret = trashedEpisodes.size();
            // deleteRecords set to true also removes the trash rows for these ids.
            deleteEvictedEpisodes(context, trashedEpisodes, true);
            if (!silent && context != null) {
                final String message = context.getResources().getQuantityString(R.plurals.episodesRemovedFromTrash, ret, ret);
                // CleanupTask calls this from a background thread, so an Activity gets the message
                // through runOnUiThread.
                if (context instanceof Activity)
                    ((Activity) context).runOnUiThread(new MessageRunnable(context, message));
                else
                    ActivityHelper.showToast(context, message);
            }
        }
        return ret;
    }

    /**
     * Deletes each episode's file, and removes the database row only for virtual episodes whose
     * file deletion succeeded. The later steps use the whole input list: cache removal, clearing
     * local file names, optional trash record removal and the deletion broadcast. Ids with no
     * episode row still go through them.
     */
    public static void deleteEvictedEpisodes(Context context, List<Long> episodesToDelete, boolean deleteRecords) {
        if (episodesToDelete != null && !episodesToDelete.isEmpty()) {
            List<Episode> episodes = PodcastAddictApplication.getInstance().getDatabase().getEpisodesByIds(episodesToDelete);
            if (episodes != null) {
                List<Long> list = new ArrayList<>(episodes.size());
                for (Episode episode : episodes) {
                    Log.i("CleanupHelper", "Deleting evicted episode: " + episode.getTitle());
                    // remove episode file
                    if (FileTools.deleteEpisodeFile(episode)) {
                        // clearDownloadStatus only gets ids whose file was deleted and whose
                        // isVirtual() is true.
                        if (episode.isVirtual()) {
                            list.add(episode.getKey());
                        }
                    }
                }
                // No delete call is made when no virtual episode lost its file.
                if (!list.isEmpty()) {
                    PodcastAddictApplication.getInstance().getDatabase().deleteEpisodesByIds(list);
                }
            }

            EpisodeHelper.removeFromLargeCache(episodesToDelete);

            PodcastAddictApplication.getInstance().getDatabase().clearEpisodeLocalFileNames(episodesToDelete);

            if (deleteRecords)
                CleanupHelper.deleteEpisodeRecords(episodesToDelete);

            EventBroadcaster.deleteEpisodes(context, episodesToDelete);
        }
    }

    /**
     * Returns the count from removeTrashItems, which moveEpisodesToTrash compares with its list
     * size.
     */
    public static int deleteEpisodeRecords(List<Long> episodesToDelete) {
        return PodcastAddictApplication.getInstance().getDatabase().removeTrashItems(episodesToDelete);
    }

    /**
     * Removes the trash records for the ids. Only when the removed count equals the list size does
     * it mark them downloaded, re-add streamable ones to their playlist and send the restoration
     * broadcast. For example, 3 ids with 2 trash rows return 2 and skip the rest, though those 2
     * rows are already removed.
     */
    public static int moveEpisodesToTrash(Context context, List<Long> episodesToUnmark) {
        int ret = 0;
        if (episodesToUnmark != null && !episodesToUnmark.isEmpty()) {
            ret = CleanupHelper.deleteEpisodeRecords(episodesToUnmark);
            if (ret == episodesToUnmark.size()) {
                PodcastAddictApplication.getInstance().getDatabase().markEpisodesDownloaded(episodesToUnmark, AppPreferences.isMarkUnreadUponRestoration());
                List<Episode> restoredEpisodes = PodcastAddictApplication.getInstance().getDatabase().getEpisodesByIds(episodesToUnmark);

                // Re-enqueue restored streaming episodes
                if (AppPreferences.isPlaylistEnabled()) {
                    for (Episode episode : restoredEpisodes) {
                        // Needs both the global playlist preference and an automatic playlist mode
                        // for the podcast other than DISABLED.
                        if (AppPreferences.getAutomaticPlaylist(episode.getPodcastId()) != AutoDownloadMode.DISABLED) {
                            if (ActivityHelper.isStreamable(episode)) {
                                // A one-entry map from the episode's playlist type to a list
                                // holding only its id.
                                Map<PlaylistType, List<Long>> toAdd = Collections.singletonMap(EpisodeHelper.getPlaylistType(episode), (List<Long>) Collections.singletonList(episode.getKey()));
                                PlaylistManager.getInstance().addEpisodes(toAdd);
                            }

                            // update Queue in session
                            Episode persistedEpisode = EpisodeHelper.getEpisode(episode.getKey(), true);
                            // When getEpisode returns a different instance than the freshly loaded
                            // one, its download status and seen flag are copied from the loaded
                            // one.
                            if (persistedEpisode != null && persistedEpisode != episode) {
                                // fix download status => we need to keep it in session
                                persistedEpisode.setDownloadStatus(episode.getDownloadStatus());
                                persistedEpisode.setSeen(episode.isSeen());
                            }
                        }
                    }
                }

                EventBroadcaster.restoreEpisodes(context, episodesToUnmark);
            }
        }
        return ret;
    }

    /**
     * Passes the ids straight to the database; unlike the other methods here, a null or empty list
     * is not checked.
     */
    public static void unmarkEpisodes(List<Long> episodesToUnmark) {
        PodcastAddictApplication.getInstance().getDatabase().deleteTimestampTrashForPodcasts(episodesToUnmark);
    }
}
