/*
 * Receives playlist broadcasts for PlayListActivity and routes them by action: a sorting change
 * reloads and scrolls that playlist's fragment back to its saved position, restoration or download
 * start reloads, an update failure refreshes data, and download progress goes to the current
 * fragment when it is a BasePlaylistFragment. Unknown actions and intents without an action are
 * ignored.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velbero.podcast.addict.v2.PlaylistType;
import com.velbero.podcast.addict.v2.fragments.BasePlaylistFragment;

class PlayListBroadcastReceiver extends BroadcastReceiver {
    final PlayListActivity activity;

    PlayListBroadcastReceiver(PlayListActivity activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            PlaylistType playlistType;
            if ("com.bambuna.podcastaddict.service.PodcastAddictService.PLAYLIST_LIST_SORTING_INTENT".equals(action)) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // The playlistType extra is an ordinal into PlaylistType.values(); a missing
                    // extra reads as 0, the first constant.
                    playlistType = PlaylistType.values()[extras.getInt("playlistType")];
                    this.activity.onUpdate();
                    this.activity.getFragment(playlistType).scrollToSavedPosition();
                }
            } else if ("com.bambuna.podcastaddict.service.PodcastAddictService.EPISODE_RESTORATION_INTENT".equals(action) || "com.bambuna.podcastaddict.service.PodcastAddictService.START_DOWNLOAD_INTENT".equals(action)) {
                this.activity.onUpdate();
            } else if ("com.bambuna.podcastaddict.service.PodcastAddictService.UPDATE_FAILURE_INTENT".equals(action)) {
                this.activity.refreshData();
            } else if ("com.bambuna.podcastaddict.service.PodcastAddictService.DOWNLOAD_PROGRESS_INTENT".equals(action)) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // Despite its name, progress holds the episodeId extra (-1 when absent);
                    // newValue is the progress extra and speed the downloadSpeed extra, both 0
                    // when absent.
                    long progress = extras.getLong("episodeId", -1);
                    int newValue = extras.getInt("progress", 0);
                    int speed = extras.getInt("downloadSpeed", 0);
                    // Only the fragment of the activity's current playlistType gets the update.
                    if (this.activity.getFragment(this.activity.playlistType) instanceof BasePlaylistFragment) {
                        ((BasePlaylistFragment) this.activity.getFragment(this.activity.playlistType)).moveItem(progress, newValue, speed);
                    }
                }
            }
        }
    }
}
