/*
 * Turns player-service broadcasts into updates on a player activity. Position updates refresh the
 * progress views from the bound service. A release-player action resets the player only when the
 * current playlist is empty. Every other action goes to the activity's general broadcast handler.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velbero.podcast.addict.v2.model.PlaylistManager;

class PlayerReceiver
        extends BroadcastReceiver {

    final AbstractPlayerActivity activity;


    PlayerReceiver(AbstractPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with no action are ignored.
        if ((intent != null) && (intent.getAction() != null)) {
            String action = intent.getAction();
            if ("com.bambuna.podcastaddict.service.PodcastAddictService.PLAYER_POSITION_UPDATE_INTENT".equals(action)) {
                if (activity.getPlayerService() != null) {
                    // Position and duration are read from the service directly rather than from
                    // the intent, so the update is skipped while no service is bound.
                    activity.updateProgressViews(activity.getPlayerService().getCurrentPosition(), activity.getPlayerService().getDuration());
                }
            } else if ("com.bambuna.podcastaddict.service.PodcastAddictService.RELEASE_PLAYER_ACTION".equals(action)) {
                PlaylistManager playlistManager = PlaylistManager.getInstance();
                // The player is reset only when a playlist manager exists and its current list is
                // empty. Otherwise the broadcast is dropped.
                if ((playlistManager != null) && playlistManager.isCurrentEmpty()) {
                    activity.onPlayerReset();
                }
            } else {
                // Actions not matched above are handled by the activity itself.
                activity.handleBroadcast(context, intent);
            }
        }
    }
}
