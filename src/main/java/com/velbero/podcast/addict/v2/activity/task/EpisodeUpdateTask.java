/*
 * Re-reads stored episodes from their podcast feeds and saves the refreshed versions. doWork takes
 * one list of episode IDs, refreshes each episode through RSSFeedTool and counts the updates. When
 * a downloaded episode's download URL has changed, it deletes the old copy and asks a worker
 * activity to download the new one. The returned count decides both the activity refresh in
 * onTaskFinished and the toast in onTaskResult.
 */
package com.velbero.podcast.addict.v2.activity.task;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.AbstractActivity;
import com.velbero.podcast.addict.v2.activity.AbstractWorkerActivity;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.EpisodeHelper;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.util.RSSFeedTool;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.List;

/**
 * This task refreshes episodes that are already present in the DB and re-downloads them when required.
 */
public class EpisodeUpdateTask extends DialogAsyncTask {

    @Override
    public void prepareDialog() {
        if (progressDialog != null && activity != null) {
            progressDialog.setTitle(context.getString(R.string.updateEpisodeAction));
            progressDialog.setMessage(message);
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected Long doWork(List... params) {
        super.doWork(params);
        // Number of episodes whose refreshed version was stored. It stays 0 when the arguments are
        // wrong.
        Long ret = 0L;

        if (params != null) {
            try {
                // Exactly one list is expected. Anything else returns 0, which onTaskResult shows
                // as a failure message.
                if (params.length != 1) {
                    return ret;
                }

                // IDs whose episode or podcast can no longer be found are skipped and not counted.
                for (Long episodeId : (List<Long>) params[0]) {
                    Episode episodeToDelete = PodcastAddictApplication.getInstance().getDatabase().getEpisodeById(episodeId);
                    if (episodeToDelete != null) {
                        Podcast podcast = PodcastAddictApplication.getInstance().getPodcast(episodeToDelete.getPodcastId());
                        if (podcast != null) {
                            try {
                                // A null result leaves the episode unchanged and uncounted. A
                                // network error on one episode is swallowed so the rest of the
                                // list still runs.
                                Episode newVersion = RSSFeedTool.refreshEpisode(context, podcast, episodeToDelete, false);
                                if (newVersion != null) {
                                    PodcastAddictApplication.getInstance().getDatabase().updateEpisode(newVersion);
                                    ret++;
                                    // A re-download happens only when needsNotification accepts
                                    // the new version and its download URL differs from the stored one.
                                    final boolean downloadRequired =
                                            EpisodeHelper.isEpisodeDownloaded(newVersion, true) &&
                                                    ((newVersion != null && !newVersion.getDownloadUrl().equals(episodeToDelete.getDownloadUrl())) || (episodeToDelete != null && !episodeToDelete.getDownloadUrl().equals(newVersion.getDownloadUrl())));
                                    // The delete and the download request both run under the lock,
                                    // in that order, so the activity used for the delete is the
                                    // same one asked to download.
                                    if (downloadRequired) {
                                        synchronized (lock) {
                                            ActivityHelper.deleteEpisodes(activity, Collections.singletonList(episodeToDelete), true, false, false);

                                            // Only a worker activity can start the download. With
                                            // any other activity the old copy is deleted and no
                                            // new download is queued.
                                            if (activity instanceof AbstractWorkerActivity) {
                                                ((AbstractWorkerActivity) activity).downloadEpisodes2(Collections.singletonList(newVersion.getKey()));
                                            }
                                        }
                                    }
                                }
                            } catch (SocketTimeoutException e) {
                            } catch (IOException e) {
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any other exception stops the loop and returns the count reached so far.
                return ret;
            }
        }

        return ret;
    }

    @Override
    protected void onTaskFinished(Long result) {
        // The activity is refreshed only when at least one episode was updated.
        if (result > 0) {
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
        final String episodeUpdateTxt;
        if (result == 0) {
            episodeUpdateTxt = context.getString(R.string.updateEpisodeFailure);
        } else {
            // Example: 3 updated episodes picks the plural form for 3 and formats 3 into it.
            episodeUpdateTxt = String.format(context.getResources().getQuantityString(R.plurals.selectedEpisodesUpdated, (int) result), (int) result);
        }

        ActivityHelper.showToast(context, episodeUpdateTxt);
    }
}
