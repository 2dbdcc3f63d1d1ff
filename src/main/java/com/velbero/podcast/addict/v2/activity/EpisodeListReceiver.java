/*
 * Turns broadcast intents about episodes, settings, downloads and update failures into refresh
 * calls on the episode-list activity. onReceive checks the action against fixed action names in
 * one if-else chain and calls at most one handler. It then passes every non-null action to
 * onBroadcastAction, whether or not a name matched. Download progress skips the activity handlers
 * and goes straight to the controller when that controller is an EpisodeListFragment.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velbero.podcast.addict.v2.fragments.EpisodeListFragment;

class EpisodeListReceiver extends BroadcastReceiver {

    final AbstractEpisodeListActivity activity;

    EpisodeListReceiver(AbstractEpisodeListActivity activityF) {
        this.activity = activityF;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or a null action is ignored completely, so onBroadcastAction is not
        // reached for it either.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            if ("com.bambuna.podcastaddict.service.PodcastAddictService.EPISODE_MARK_READ_INTENT".equals(action)) {
                activity.onEpisodesChanged();
            } else if ("com.bambuna.podcastaddict.service.PodcastAddictService.EPISODE_RESET_PROGRESS_INTENT".equals(action)) {
                activity.onSettingsChanged();
            } else if ("com.bambuna.podcastaddict.service.PodcastAddictService.EPISODE_FAVORITE_INTENT".equals(action)) {
                activity.onFavoritesChanged();
            } else if ("com.bambuna.podcastaddict.service.PodcastAddictService.EPISODE_DELETION_INTENT".equals(action)) {
                activity.onDownloadsChanged();
            } else if ("com.bambuna.podcastaddict.service.PodcastAddictService.EPISODE_RESTORATION_INTENT".equals(action)) {
                activity.onSortChanged();
            } else if ("com.bambuna.podcastaddict.service.PodcastAddictService.EPISODE_LIST_SORTING_INTENT".equals(action) ||
                    "com.bambuna.podcastaddict.service.PodcastAddictService.SETTINGS_UPDATE_INTENT".equals(action) ||
                    "com.bambuna.podcastaddict.service.PodcastAddictService.START_DOWNLOAD_INTENT".equals(action)) {

                // Sorting, settings-update and download-start actions share this branch, and each
                // triggers a full onUpdate.
                activity.onUpdate();
            } else if ("com.bambuna.podcastaddict.service.PodcastAddictService.EPISODE_NEW_STATUS_UPDATE_INTENT".equals(action)) {
                activity.onEpisodesChanged();
            } else if ("com.bambuna.podcastaddict.service.PodcastAddictService.UPDATE_FAILURE_INTENT".equals(action)) {
                activity.cleanupHelper();
            } else if ("com.bambuna.podcastaddict.service.PodcastAddictService.EPISODE_DISPLAY_MODE_UPDATE_INTENT".equals(action)) {
                // Display-mode changes only raise the reloadPending flag, and nothing is refreshed
                // at this point.
                activity.reloadPending = true;
            } else if (action.equals("com.bambuna.podcastaddict.service.PodcastAddictService.DOWNLOAD_PROGRESS_INTENT")) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // When an extra is missing, the defaults are passed on unchanged: -1 for the
                    // episode id and 0 for progress and speed.
                    final long episodeId = extras.getLong("episodeId", -1);
                    final int progress = extras.getInt("progress", 0);
                    final int downloadSpeed = extras.getInt("downloadSpeed", 0);
                    // Only a controller that is an EpisodeListFragment receives progress values.
                    // With any other controller they are dropped.
                    if (activity.controller instanceof EpisodeListFragment) {
                        ((EpisodeListFragment) activity.controller).refreshEpisodeItem(episodeId, progress, downloadSpeed);
                    }
                }
            }

            // Runs after the chain for every non-null action, matched or not, so the activity sees
            // each action even when no branch above handled it.
            activity.onBroadcastAction(action);
        }
    }
}
