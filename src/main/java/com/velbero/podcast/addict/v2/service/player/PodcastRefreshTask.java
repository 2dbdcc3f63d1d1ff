/*
 * Refreshes one podcast's feed as a unit of work inside a larger update task and returns the
 * number of new episodes found. call hands off to refreshPodcast, which checks for cancellation,
 * fetches new episodes through RSSFeedTool, and stores them and, if asked, their comments. It then
 * queues them to playlists or marks them for download, and runs cleanup. Progress goes back
 * through the owning task's publishProgress. The static PodcastUpdateTask.updating flag is shared
 * by every refresh, so once one failure has reported its error code, later failures report 0 until
 * the flag is cleared. Any outcome other than success marks the podcast to be updated again.
 */
package com.velbero.podcast.addict.v2.service.player;

import android.util.Log;

import com.velbero.podcast.addict.v2.AutoDownloadMode;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.PlaylistType;
import com.velbero.podcast.addict.v2.DownloadStatus;
import com.velbero.podcast.addict.v2.UpdateStatus;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.CleanupHelper;
import com.velbero.podcast.addict.v2.helpers.EpisodeHelper;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.PlaylistManager;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.sort.EpisodeIdComparator;
import com.velbero.podcast.addict.v2.service.PodcastAddictService;
import com.velbero.podcast.addict.v2.util.MiscUtils;
import com.velbero.podcast.addict.v2.util.NetworkUtils;
import com.velbero.podcast.addict.v2.util.RSSFeedTool;
import com.velbero.podcast.addict.v2.util.ThreadHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Each instance refreshes the one podcast given by podcastId; totalCount is only passed through to
 * progress reports alongside the task's shared updateCount.
 */
class PodcastRefreshTask implements Callable<Integer> {
    private final long podcastId;
    /**
     * When true, the comments of each new episode are also fetched and stored.
     */
    private final boolean updateEpisodes;
    private final int totalCount;
    /**
     * Owning update task: it supplies the cancellation state, the shared update counter and the
     * progress channel.
     */
    final PodcastUpdateTask task;
    private final PodcastAddictService service;
    // 1: refreshed, -3: feed update error, -4: cancelled, -5: connection lost
    private int resultCode;

    public PodcastRefreshTask(PodcastUpdateTask task, PodcastAddictService service, long podcastId, boolean updateEpisodes, int totalCount) {
        this.task = task;
        resultCode = 1;
        this.service = service;
        this.podcastId = podcastId;
        this.updateEpisodes = updateEpisodes;
        this.totalCount = totalCount;
    }

    private boolean shouldStop() {
        // Thread.interrupted clears the thread's interrupt flag, so an interrupt seen here is not
        // seen by a later call; because of short-circuiting, the flag is only read and cleared
        // when neither cancellation field is set.
        return task.cancelRequested || task.isCancelled() || Thread.interrupted();
    }

    /**
     * Returns the count of new episodes, which stays 0 when stopped before starting and keeps the
     * full count even if cancelled midway; the outcome itself lives in resultCode, not in the
     * return value. The podcast looked up by id is dereferenced without a check, so the id must
     * resolve.
     */
    public Integer refreshPodcast() {
        ThreadHelper.nameCurrentThread(this);
        int result = 0;
        boolean interrupted = shouldStop();
        if (interrupted) {
            task.getLargeIcon();
        } else {
            Podcast podcast = PodcastAddictApplication.getInstance().getPodcast(podcastId);
            resultCode = 1;

            // Counted before the network check, so skipped and failed podcasts still advance the
            // progress numbering; e.g. the third refresh to reach this line reports 3 of
            // totalCount.
            int currentCount = task.updateCount.addAndGet(1);

            // Virtual (isVirtual) or unsubscribed podcasts skip the network permission check.
            if (podcast.isVirtual() || !podcast.isSubscribed() || NetworkUtils.isNetworkAllowed(service, 1)) {
                task.publishProgress((int) podcastId, currentCount, totalCount, 0);
                try {
                    // Captures the failure flag before fetching so that, when no episodes arrive,
                    // a change of that flag still triggers a progress report.
                    boolean wasAutoDla = podcast.isLastUpdateFailed();
                    podcast.clearTags();
                    Set<String> knownEpisodes = null;
                    List<Episode> newEpisodes = RSSFeedTool.getNewEpisodes(service, podcast, knownEpisodes, false);

                    // Set to DONE as soon as the fetch returns; a later failure or cancel resets
                    // it through the block at the end.
                    PodcastAddictApplication.getInstance().getDatabase().updatePodcastUpdateStatus(podcastId, UpdateStatus.DONE);

                    if (newEpisodes != null && !newEpisodes.isEmpty()) {
                        PodcastAddictApplication.getInstance().getDatabase().insertEpisodes(newEpisodes, true);

                        // Cancellation is checked before each comment fetch; breaking out still
                        // lets the code below count, queue and download the new episodes.
                        if (updateEpisodes) {
                            for (Episode episode : newEpisodes) {
                                boolean i = shouldStop();
                                if (i) {
                                    task.getLargeIcon();
                                    resultCode = -4;
                                    break;
                                }
                                PodcastAddictApplication.getInstance().getDatabase().insertComments(RSSFeedTool.fetchComments(episode, false));
                            }
                        }

                        result += newEpisodes.size();
                        task.publishProgress((int) podcastId, currentCount, totalCount, 2);
                        // Clears the shared flag, so the next failing refresh of any podcast
                        // reports its error code again.
                        PodcastUpdateTask.updating = false;
                        // With EVERY_EPISODES, each streamable new episode is added in its own
                        // call, in feed order, to the playlist of its type.
                        if (AppPreferences.isPlaylistEnabled() && AppPreferences.getAutomaticPlaylist(podcastId) == AutoDownloadMode.EVERY_EPISODES) {
                            for (Episode episode : newEpisodes) {
                                if (ActivityHelper.isStreamable(episode)) {
                                    PlaylistManager.getInstance().addEpisodes(Collections.singletonMap(EpisodeHelper.getPlaylistType(episode), Collections.singletonList(episode.getKey())));
                                }
                            }
                        }

                        // Virtual (isVirtual) podcasts take this path even when auto-download is
                        // off, but only while subscribed: a podcast only previewed gets no downloads.
                        if ((podcast.isVirtual() || AppPreferences.isPodcastAutoDownload(podcastId)) && podcast.isSubscribed()) {
                            // Only episodes that pass canStream are candidates; the id sort, with
                            // the optional reversal, sets the order in which they are queued or
                            // downloaded.
                            List<Episode> viableEpisodes = new ArrayList<>(newEpisodes.size());
                            for (Episode episode : newEpisodes) {
                                if (EpisodeHelper.canStream(episode)) {
                                    viableEpisodes.add(episode);
                                }
                            }
                            Collections.sort(viableEpisodes, new EpisodeIdComparator(true));

                            if (AppPreferences.isDownloadOldEpisodesFirst(podcastId)) {
                                Collections.reverse(viableEpisodes);
                            }

                            // Virtual episodes are local files already: they go to the playlist.
                            if (podcast.isVirtual()) {
                                if (AppPreferences.getAutomaticPlaylist(podcastId) != AutoDownloadMode.DISABLED) {
                                    // Audio and video lists are both pre-filled so the lookup
                                    // below finds a list for either type; all episodes are then
                                    // added in a single call.
                                    Map<PlaylistType, List<Long>> toAdd = new HashMap<>(2);
                                    toAdd.put(PlaylistType.PLAYLIST_AUDIO, new ArrayList<Long>());
                                    toAdd.put(PlaylistType.PLAYLIST_VIDEO, new ArrayList<Long>());
                                    for (Episode episode : viableEpisodes) {
                                        if (ActivityHelper.isStreamable(episode)) {
                                            toAdd.get(EpisodeHelper.getPlaylistType(episode)).add(episode.getKey());
                                        }
                                    }
                                    PlaylistManager.getInstance().addEpisodes(toAdd);
                                }
                            } else {
                                // Only a positive limit trims the list through
                                // subListSerializable; 0 or less keeps every viable episode.
                                int downloadLimit = AppPreferences.getBatchDownloadLimit(podcastId);
                                if (downloadLimit > 0) {
                                    viableEpisodes = MiscUtils.subListSerializable(viableEpisodes, downloadLimit);
                                }
                                // The ids returned by the status update are passed straight to the
                                // service's removeEpisodes.
                                List<Long> toRemove = EpisodeHelper.updateDownloadStatusWithResult(viableEpisodes, DownloadStatus.DOWNLOAD_IN_PROGRESS);
                                service.removeEpisodes(toRemove);
                            }
                        }
                        // Checked again after all the writes, so a cancel during queueing still
                        // marks the podcast for another update even though its episodes are
                        // stored.
                        interrupted = shouldStop();
                        if (interrupted) {
                            task.getLargeIcon();
                            resultCode = -4;
                        }
                    } else if (wasAutoDla != podcast.isLastUpdateFailed()) {
                        task.publishProgress((int) podcastId, currentCount, totalCount, 2);
                    }

                    // Cleanup runs even after a cancel, but not for virtual podcasts or when the
                    // last fetch failed.
                    if (!podcast.isVirtual() && !podcast.isLastUpdateFailed()) {
                        CleanupHelper.cleanupPodcast(service, podcast);
                    }

                } catch (Exception e) {
                    Log.e("UpdaterTask", e.getClass().getSimpleName() + " while refreshing podcast '" + PodcastHelper.getPodcastTitle(podcast) + "' : " + MiscUtils.getErrorMessage(e));
                    // Only a failure while the shared flag is clear reports -3 and sets the flag;
                    // later failures report 0, so a run of failing podcasts yields one error
                    // report.
                    if (!PodcastUpdateTask.updating) {
                        task.publishProgress((int) podcastId, currentCount, totalCount, -3);
                        PodcastUpdateTask.updating = true;
                    } else {
                        task.publishProgress((int) podcastId, currentCount, totalCount, 0);
                    }
                    resultCode = -3;
                }
            } else {
                Log.e("UpdaterTask", "Connection lost while refreshing podcast '" + PodcastHelper.getPodcastTitle(podcast) + "'");
                // Same single-report rule as the error path, with -5 for a network that is not
                // allowed.
                if (!PodcastUpdateTask.updating) {
                    task.publishProgress((int) podcastId, currentCount, totalCount, -5);
                    PodcastUpdateTask.updating = true;
                } else {
                    task.publishProgress((int) podcastId, currentCount, totalCount, 0);
                }
                resultCode = -5;
                task.getLargeIcon();
            }

            // Any result but 1 puts the podcast back to TO_BE_UPDATED in memory and in the
            // database, then republishes its progress with 2.
            if (resultCode != 1) {
                podcast.setUpdateStatus(UpdateStatus.TO_BE_UPDATED);
                PodcastAddictApplication.getInstance().getDatabase().markPodcastForUpdate(podcastId);
                task.publishProgress((int) podcastId, currentCount, totalCount, 2);
            }
        }
        return result;
    }

    @Override
    public Integer call() {
        return refreshPodcast();
    }
}
