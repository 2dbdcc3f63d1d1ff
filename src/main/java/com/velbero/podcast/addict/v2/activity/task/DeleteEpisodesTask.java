/*
 * Deletes a given list of episodes after two filtering passes, stopping playback first when
 * needed. With downloadedOnly set, only episodes whose isSeen() is true are kept. Then, when the
 * keep-favorites preference is on, favorites are dropped from the list. The rest goes to
 * ActivityHelper.deleteEpisodes under the inherited lock, after which a broadcast is sent and a
 * toast reports the count.
 */
package com.velbero.podcast.addict.v2.activity.task;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.EventBroadcaster;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.service.player.PlayerTask;

import java.util.ArrayList;
import java.util.List;

public class DeleteEpisodesTask extends DialogAsyncTask {

    /**
     * A raw list that must hold Episode objects, since the casts in doWork fail on any other
     * element type.
     */
    private final List episodes;
    private final boolean downloadedOnly;

    public DeleteEpisodesTask(List episodes, boolean downloadedOnly) {
        super();
        this.episodes = episodes;
        this.downloadedOnly = downloadedOnly;
    }

    @Override
    public void prepareDialog() {
        if (progressDialog != null && activity != null) {
            progressDialog.setTitle(context.getString(R.string.deletion));
            progressDialog.setMessage(message);
        }
    }

    @Override
    protected Long doWork(List... params) {
        super.doWork(params);

        long result = 0;

        // A null or empty list returns 0 without touching the player.
        if (episodes != null && !episodes.isEmpty()) {
            List finalEpisodes = new ArrayList(episodes.size());
            // First filter the episodes to delete
            if (downloadedOnly) {
                // Example: with downloadedOnly and five episodes of which two are seen, only those
                // two move on.
                for (Episode episode : ((List<Episode>) episodes)) {
                    if (episode.isSeen()) {
                        finalEpisodes.add(episode);
                    }
                }
            } else {
                //noinspection unchecked
                finalEpisodes.addAll(episodes);
            }

            // Second, stop the current episode if it is about to be deleted
            PlayerTask player = PlayerTask.getInstance();
            // The player is checked after the first filter but before favorites are removed, and
            // it is stopped only while it is playing.
            if (player != null) {
                long episodeId = player.getCurrentEpisodeId();
                if (ActivityHelper.extractPodcastIds(finalEpisodes).contains(episodeId) && player.isPlaying()) {
                    player.stopSpecificEpisode(episodeId);
                }
            }

            // Final, delete the episodes from database and filesystem
            List finalEpisodes2 = new ArrayList(finalEpisodes.size());
            // When this preference is on, episodes whose isFavorite() is true are excluded from
            // deletion.
            if (AppPreferences.isKeepFavoritesUponAutoDeletion()) {
                // Example: with the preference on, two seen episodes of which one is a favorite
                // leave one to delete.
                for (Episode episode : ((List<Episode>) finalEpisodes)) {
                    if (!episode.isFavorite()) {
                        finalEpisodes2.add(episode);
                    }
                }
            } else {
                //noinspection unchecked
                finalEpisodes2.addAll(finalEpisodes);
            }

            // result takes the count that deleteEpisodes returns rather than the list size.
            synchronized (lock) {
                result = ActivityHelper.deleteEpisodes(activity, finalEpisodes2, false, false, false);
            }
        }

        return result;
    }

    @Override
    protected void onTaskFinished(Long result) {
        // Refresh episode list UI
        synchronized (lock) {
            // The broadcast is sent with a null argument whatever the result, so listeners are
            // notified even when nothing was deleted.
            EventBroadcaster.deleteEpisodes(context, null);
        }
        super.onTaskFinished(result);
    }

    @Override
    public void onTaskResult(long result) {
        String message;
        if (result == 0) {
            message = context.getString(R.string.noEpisodeDeleted);
        } else {
            message = context.getResources().getQuantityString(R.plurals.episodesDeleted, (int) result, (int) result) + "...";
        }
        ActivityHelper.showToast(context, message);
    }
}
