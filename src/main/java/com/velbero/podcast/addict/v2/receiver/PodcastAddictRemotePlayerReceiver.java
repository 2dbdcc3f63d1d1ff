/*
 * Applies progress reports from a remote Chromecast player to local episodes. save_position stores
 * a reported resume position both on the episode and in the database. next_episode with
 * isCompleted resets the finished episode's position to 0, then, following per-podcast
 * preferences, deletes its download, marks it read and dequeues it, casting the playlist's new
 * current episode. Both actions default the episode id to ActivityHelper.getActiveEpisodeId() and
 * ignore -1 or an unknown episode.
 */
package com.velbero.podcast.addict.v2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.PlaylistManager;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.CastHelper;
import com.velbero.podcast.addict.v2.helpers.CleanupHelper;
import com.velbero.podcast.addict.v2.helpers.EpisodeHelper;

import java.util.Collections;

public class PodcastAddictRemotePlayerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if ((intentAction != null) && (context != null)) {
            Episode episode = null;
            if (intentAction.equals("com.bambuna.podcastaddict.remoteplayer.save_position")) {
                // A missing episodeId extra falls back to the active episode; position defaults to
                // -1, which the range check below rejects.
                long episodeId = intent.getLongExtra("episodeId", ActivityHelper.getActiveEpisodeId());
                int position = intent.getIntExtra("position", -1);

                Log.d(PodcastAddictRemotePlayerReceiver.class.getSimpleName(), "Receiving remote intent from Chromecast: " + intentAction + ", episodeId: " + episodeId + ", position: " + position);

                if (episodeId != -1) {
                    episode = EpisodeHelper.getEpisode(episodeId);
                    if (episode != null) {
                        // Saves only a position inside [0, duration) that differs from
                        // getPositionToResume(); with duration 60000, only values 0 to 59999 are stored.
                        if ((position >= 0) && (position != episode.getPositionToResume()) && (position < episode.getDuration())) {
                            // Save current position
                            episode.setPositionToResume(position);

                            // Save to DB
                            PodcastAddictApplication.getInstance().getDatabase().updateEpisodePosition(episodeId, position);
                        }
                    }
                }
            } else if (intentAction.equals("com.bambuna.podcastaddict.remoteplayer.next_episode")) {
                // isCompleted defaults to false, so a next_episode intent without it only logs.
                boolean isCompleted = intent.getBooleanExtra("isCompleted", false);

                if (isCompleted) {
                    long episodeId = intent.getLongExtra("episodeId", ActivityHelper.getActiveEpisodeId());
                    Log.d(PodcastAddictRemotePlayerReceiver.class.getSimpleName(), "Receiving remote intent from Chromecast: " + intentAction + ", isCompleted: " + isCompleted + ", episodeId: " + episodeId);

                    // Call all the stuff needed when an episode is completed
                    if (episodeId != -1) {
                        episode = EpisodeHelper.getEpisode(episodeId);
                        if (episode != null) {

                            // Save 0 position
                            episode.setPositionToResume(0L);

                            // Save to DB
                            PodcastAddictApplication.getInstance().getDatabase().updateEpisodePosition(episodeId, 0);

                            // see if auto deletion should happen
                            if (EpisodeHelper.isEpisodeDownloaded(episode, true)) {
                                // Deletion requires a downloaded file and the podcast's
                                // delete-when-done preference; a favorite is spared only when the
                                // keep-favorites preference is on.
                                if (AppPreferences.isDeleteWhenDonePlaying(episode.getPodcastId())) {
                                    if (!AppPreferences.isKeepFavoritesUponAutoDeletion() || !EpisodeHelper.isEpisodeFavorite(episode, true)) {
                                        // delete the episode
                                        CleanupHelper.deleteEpisodes(context, Collections.singletonList(Long.valueOf(episode.getKey())), false);

                                        // The toast wording follows the trash setting: "moved to
                                        // trash" when trash is enabled, "deleted" otherwise.
                                        if (AppPreferences.isTrashEnabled()) {
                                            ActivityHelper.showToast(context, context.getString(R.string.episodeMovedToTrash, episode.getTitle()));
                                        } else {
                                            ActivityHelper.showToast(context, context.getString(R.string.episodeDeleted, episode.getTitle()));
                                        }
                                    }
                                }
                            }

                            // see if episode should be marked as "read" - Auto-downloaded episodes remain unread.
                            if (AppPreferences.isMarkReadWhenDonePlaying(episode.getPodcastId()) && !episode.isSeen()) {
                                // Marked read only when the podcast's preference asks for it and
                                // the episode is not yet seen; the call runs asynchronously.
                                EpisodeHelper.markEpisodeReadAsync(context, episode, true, false);
                            }

                            // see if playlist should be updated with current episode
                            if (AppPreferences.isAutomaticDequeue(episode.getPodcastId())) {
                                // Dequeuing and casting the next episode happen only when
                                // automatic dequeue is on for this podcast; otherwise this
                                // receiver sends nothing further to the remote player.
                                PlaylistManager playlistManager = PlaylistManager.getInstance();
                                if (playlistManager != null) {
                                    playlistManager.removeEpisode(episode.getKey(), EpisodeHelper.isAudio(episode), false);

                                    // Cast the current playlist episode
                                    long nextEpisodeId = playlistManager.getCurrentId();
                                    if (nextEpisodeId != -1) {
                                        Episode nextEpisode = EpisodeHelper.getEpisode(nextEpisodeId);
                                        if (nextEpisode != null) {
                                            // The podcast passed along is looked up from the
                                            // application by the next episode's podcast id.
                                            CastHelper.castEpisode(context, nextEpisode, PodcastAddictApplication.getInstance().getPodcast(nextEpisode.getPodcastId()));
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // A next_episode intent without completion is only logged and changes nothing.
                    Log.d(PodcastAddictRemotePlayerReceiver.class.getSimpleName(), "Receiving remote intent from Chromecast: " + intentAction + ", isCompleted: " + isCompleted);
                }
            }
        }
    }
}
