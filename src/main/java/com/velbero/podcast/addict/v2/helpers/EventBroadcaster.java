/*
 * Turns app events into Intents with fixed action strings and extras, and sends them. Most go
 * through LocalBroadcastManager, which reaches only receivers registered with it in this process.
 * Widget updates, widget settings, release messages and playlist dequeue use Context.sendBroadcast
 * instead, and releasePlayer sends both kinds. Every public method does nothing for a null
 * context, and the class holds no state. Receivers read the extra keys and types set here, such as
 * id lists put as Serializable and the playlist type as an ordinal, so a change on either side
 * must be matched on the other.
 */
package com.velbero.podcast.addict.v2.helpers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.velbero.podcast.addict.v2.PlaylistType;
import com.velbero.podcast.addict.v2.model.Episode;

import java.io.Serializable;
import java.util.List;

public class EventBroadcaster {

    /**
     * @param context   context
     * @param episodeId Optional episode to deal with. null otherwise
     * @param autoPlay  start playing asap.
     */
    public static void togglePlayback(Context context, Long episodeId, boolean autoPlay) {
        if (context != null) {
            Intent intent = new Intent("com.bambuna.podcastaddict.service.player.toggle");
            // Long matches the Serializable overload of putExtra, so a null id is stored as a null
            // extra rather than unboxed.
            intent.putExtra("episodeId", episodeId);
            intent.putExtra("autoPlay", autoPlay);
            sendLocalBroadcast(context, intent);
        }
    }

    public static void jumpBackward(Context context, boolean fromLockScreenWidget) {
        if (context != null) {
            Intent intent = new Intent("com.bambuna.podcastaddict.service.player.jumpbackward");
            // The flag travels under the key refreshLockScreenWidget, and jumpForward uses the
            // same key.
            intent.putExtra("refreshLockScreenWidget", fromLockScreenWidget);
            sendLocalBroadcast(context, intent);
        }
    }

    public static void jumpForward(Context context, boolean fromLockScreenWidget) {
        if (context != null) {
            Intent intent = new Intent("com.bambuna.podcastaddict.service.player.jumpforward");
            intent.putExtra("refreshLockScreenWidget", fromLockScreenWidget);
            sendLocalBroadcast(context, intent);
        }
    }


    public static void nextTrack(Context context) {
        if (context != null) {
            sendLocalBroadcast(context, new Intent("com.bambuna.podcastaddict.service.player.nexttrack"));
        }
    }

    public static void previousTrack(Context context) {
        if (context != null) {
            sendLocalBroadcast(context, new Intent("com.bambuna.podcastaddict.service.player.previoustrack"));
        }
    }

    public static void markEpisodesRead(Context context) {
        if (context != null) {
            // Carries no episodeId; markEpisodeRead sends the same action with one, so only that
            // extra tells the two apart.
            sendLocalBroadcast(context, new Intent("com.bambuna.podcastaddict.service.PodcastAddictService.EPISODE_MARK_READ_INTENT"));
            // Both mark-read methods schedule the unread badge update after the broadcast is sent.
            UnreadBadgeHelper.scheduleBadgeUpdate(context, false);
        }
    }

    public static void markEpisodeRead(Context context, Long episodeId) {
        if (context != null) {
            Intent intent = new Intent("com.bambuna.podcastaddict.service.PodcastAddictService.EPISODE_MARK_READ_INTENT");
            intent.putExtra("episodeId", episodeId);
            sendLocalBroadcast(context, intent);
            UnreadBadgeHelper.scheduleBadgeUpdate(context, false);
        }
    }

    public static void broadcastEpisodeFavorite(Context context, List<Long> episodeIds) {
        if (context != null) {
            Intent intent = new Intent("com.bambuna.podcastaddict.service.PodcastAddictService.EPISODE_FAVORITE_INTENT");
            // The cast throws ClassCastException if the List passed in is not Serializable.
            intent.putExtra("episodeIds", (Serializable) episodeIds);
            sendLocalBroadcast(context, intent);
        }
    }

    public static void startDownloads(Context context, List<Long> episodesToDownload) {
        if (context != null) {
            Intent intent = new Intent("com.bambuna.podcastaddict.service.PodcastAddictService.START_DOWNLOAD_INTENT");
            // A null list sends the intent without an episodeIds extra rather than with an empty
            // one.
            if (episodesToDownload != null) {
                intent.putExtra("episodeIds", (Serializable) episodesToDownload);
            }
            sendLocalBroadcast(context, intent);
        }
    }

    /**
     * Delivery stays within this process, so receivers registered only through
     * Context.registerReceiver do not see these intents.
     */
    private static void sendLocalBroadcast(Context context, Intent intent) {
        if (context != null && intent != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * System broadcast, used for the widget actions and for playlist dequeue.
     */
    private static void sendBroadcast(Context context, Intent intent) {
        if (context != null && intent != null) {
            context.sendBroadcast(intent);
        }
    }

    public static void updateSubscriptions(Context context, List<Long> podcastIds) {
        if (context != null) {
            Intent intent = new Intent("com.bambuna.podcastaddict.service.PodcastAddictService.SUBSCRIPTION_UPDATE_INTENT");
            // As in startDownloads, a null list leaves the podcastIds extra out.
            if (podcastIds != null) {
                intent.putExtra("podcastIds", (Serializable) podcastIds);
            }
            sendLocalBroadcast(context, intent);
        }
    }

    public static void resetEpisodeProgress(Context context) {
        if (context != null) {
            sendLocalBroadcast(context, new Intent("com.bambuna.podcastaddict.service.PodcastAddictService.EPISODE_RESET_PROGRESS_INTENT"));
        }
    }

    public static void playbackProgress(Context context, long duration, long position) {
        if (context != null) {
            Intent intent = new Intent("com.bambuna.podcastaddict.service.PodcastAddictService.EPISODE_PLAYBACK_PROGRESS_INTENT");
            intent.putExtra("duration", duration);
            intent.putExtra("position", position);
            sendLocalBroadcast(context, intent);
        }
    }

    public static void deleteEpisodes(Context context, List<Long> ids) {
        if (context != null) {
            Intent intent = new Intent("com.bambuna.podcastaddict.service.PodcastAddictService.EPISODE_DELETION_INTENT");
            if (ids != null) {
                intent.putExtra("episodeIds", (Serializable) ids);
            }
            sendLocalBroadcast(context, intent);
        }
    }

    public static void restoreEpisodes(Context context, List<Long> ids) {
        if (context != null) {
            Intent intent = new Intent("com.bambuna.podcastaddict.service.PodcastAddictService.EPISODE_RESTORATION_INTENT");
            // Unlike deleteEpisodes, ids is put even when it is null.
            intent.putExtra("episodeIds", (Serializable) ids);
            sendLocalBroadcast(context, intent);
        }
    }

    public static void podcastAutoDownloadSettingsChanged(Context context, long podcastId) {
        if (context != null) {
            Intent intent = new Intent("com.bambuna.podcastaddict.service.PodcastAddictService.PODCAST_AUTODOWNLOAD_SETTINGS_CHANGE_INTENT");
            intent.putExtra("podcastId", podcastId);
            sendLocalBroadcast(context, intent);
        }
    }

    public static void dequeueEpisodes(Context context, List<Long> ids) {
        if (context != null) {
            // Sent system-wide, so a receiver registered only with LocalBroadcastManager never
            // gets it.
            Intent intent = new Intent("com.bambuna.podcastaddict.service.playlist.dequeue");
            intent.putExtra("episodeIds", (Serializable) ids);
            sendBroadcast(context, intent);
        }
    }

    public static void sortPodcastList(Context context) {
        if (context != null)
            sendLocalBroadcast(context, new Intent("com.bambuna.podcastaddict.service.PodcastAddictService.PODCAST_LIST_SORTING_INTENT"));
    }

    public static void sortPlaylistList(Context context, PlaylistType playlistType) {
        if (context != null) {
            Intent intent = new Intent("com.bambuna.podcastaddict.service.PodcastAddictService.PLAYLIST_LIST_SORTING_INTENT");
            // A null playlistType throws NullPointerException here, and reordering the
            // PlaylistType constants changes the number receivers see.
            intent.putExtra("playlistType", playlistType.ordinal());
            sendLocalBroadcast(context, intent);
        }
    }

    public static void playerPositionUpdate(Context context) {
        if (context != null)
            sendLocalBroadcast(context, new Intent("com.bambuna.podcastaddict.service.PodcastAddictService.PLAYER_POSITION_UPDATE_INTENT"));
    }

    public static void downloadProgress(Context context, long episodeId, int downloadProgress, int currentSpeedInKb) {
        if (context != null) {
            Intent intent = new Intent("com.bambuna.podcastaddict.service.PodcastAddictService.DOWNLOAD_PROGRESS_INTENT");
            intent.putExtra("episodeId", episodeId);
            intent.putExtra("progress", downloadProgress);
            intent.putExtra("downloadSpeed", currentSpeedInKb);
            sendLocalBroadcast(context, intent);
        }
    }

    public static void updateWidgetPosition(Context context, long duration, long position) {
        if (context != null) {
            Intent intent = new Intent("com.bambuna.podcastaddict.widget.WidgetProviderHelper.WidgetPositionUpdate");
            intent.putExtra("duration", duration);
            intent.putExtra("position", position);
            sendBroadcast(context, intent);
        }
    }

    /**
     * A null episode sends -1 for the id, duration and position; otherwise the resume position is
     * sent as the played position.
     */
    public static void updateWidget(Context context, Episode episode, boolean justRefresh, boolean buffering) {
        if (context != null)
            sendWidgetUpdate(context, episode == null ? -1 : episode.getKey(), justRefresh, episode == null ? -1 : episode.getDuration(), episode == null ? -1 : episode.getPositionToResume(), buffering);
    }

    private static void sendWidgetUpdate(Context context, long episodeId, boolean justRefresh, long duration, long played, boolean buffering) {
        if (context != null) {
            Intent intent = new Intent("com.bambuna.podcastaddict.widget.WidgetProviderHelper.WidgetUpdate");
            intent.putExtra("episodeId", episodeId);
            // justRefresh travels under the key playerStatus.
            intent.putExtra("playerStatus", justRefresh);
            intent.putExtra("duration", duration);
            intent.putExtra("position", played);
            intent.putExtra("bufferingStatus", buffering);
            sendBroadcast(context, intent);
        }
    }

    public static void updateWidgetThumbnail(Context context, long thumbnailId) {
        if (context != null) {
            Intent intent = new Intent("com.bambuna.podcastaddict.widget.WidgetProviderHelper.WidgetThumbnailUpdate");
            intent.putExtra("thumbnailId", thumbnailId);
            sendBroadcast(context, intent);
        }
    }

    /**
     * Sends the system broadcast for widgets first, then the local one for in-process listeners.
     */
    public static void releasePlayer(Context context) {
        if (context != null) {
            sendBroadcast(context, new Intent("com.bambuna.podcastaddict.widget.WidgetProviderHelper.ReleasePlayerUpdate"));
            sendLocalBroadcast(context, new Intent("com.bambuna.podcastaddict.service.PodcastAddictService.RELEASE_PLAYER_ACTION"));
        }
    }

    public static void updateWidgetSettings(Context context) {
        if (context != null) {
            sendBroadcast(context, new Intent("com.bambuna.podcastaddict.widget.WidgetProviderHelper.WidgetSettingsUpdate"));
        }
    }

    public static void sortEpisodeList(Context context) {
        if (context != null) {
            sendLocalBroadcast(context, new Intent("com.bambuna.podcastaddict.service.PodcastAddictService.EPISODE_LIST_SORTING_INTENT"));
        }
    }

    public static void tagUpdate(Context context) {
        if (context != null) {
            sendLocalBroadcast(context, new Intent("com.bambuna.podcastaddict.service.PodcastAddictService.TAG_UPDATE_INTENT"));
        }
    }

    public static void deleteTags(Context context, List<Long> tagsToDelete) {
        if (context != null) {
            Intent intent = new Intent("com.bambuna.podcastaddict.service.PodcastAddictService.TAG_DELETION_INTENT");
            if (tagsToDelete != null) {
                intent.putExtra("tagIds", (Serializable) tagsToDelete);
            }
            sendLocalBroadcast(context, intent);
        }
    }

    public static void artworkUpdate(Context context, Long podcastId) {
        if (context != null) {
            Intent intent = new Intent("com.bambuna.podcastaddict.service.PodcastAddictService.ARTWORK_UPDATE_INTENT");
            // The podcastId extra is left out when it is null, so receivers see no key rather than
            // a null value.
            if (podcastId != null) {
                intent.putExtra("podcastId", podcastId);
            }
            sendLocalBroadcast(context, intent);
        }
    }

    public static void updateFailure(Context context) {
        if (context != null) {
            sendLocalBroadcast(context, new Intent("com.bambuna.podcastaddict.service.PodcastAddictService.UPDATE_FAILURE_INTENT"));
        }
    }

    public static void settingsUpdate(Context context) {
        if (context != null) {
            sendLocalBroadcast(context, new Intent("com.bambuna.podcastaddict.service.PodcastAddictService.SETTINGS_UPDATE_INTENT"));
        }
    }

    public static void podcastDisplayModeUpdate(Context context) {
        if (context != null) {
            sendLocalBroadcast(context, new Intent("com.bambuna.podcastaddict.service.PodcastAddictService.PODCAST_DISPLAY_MODE_UPDATE_INTENT"));
        }
    }

    public static void episodeDisplayModeUpdate(Context context) {
        if (context != null) {
            sendLocalBroadcast(context, new Intent("com.bambuna.podcastaddict.service.PodcastAddictService.EPISODE_DISPLAY_MODE_UPDATE_INTENT"));
        }
    }

    public static void displayModeUpdate(Context context) {
        if (context != null) {
            sendLocalBroadcast(context, new Intent("com.bambuna.podcastaddict.service.PodcastAddictService.DISPLAY_MODE_UPDATE"));
        }
    }

    public static void episodeNewStatusUpdate(Context context) {
        if (context != null) {
            sendLocalBroadcast(context, new Intent("com.bambuna.podcastaddict.service.PodcastAddictService.EPISODE_NEW_STATUS_UPDATE_INTENT"));
        }
    }
}
