/*
 * Relays each episode deletion broadcast to the TrashActivity passed at construction, calling its
 * onUpdate on the thread that delivers the broadcast.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the trash list and its size once episodes have been deleted.
 */
class TrashDeletionReceiver extends BroadcastReceiver {

    final TrashActivity activity;

    TrashDeletionReceiver(TrashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or any other action is ignored, so only deletions trigger a refresh.
        if ((intent != null) && "com.bambuna.podcastaddict.service.PodcastAddictService.EPISODE_DELETION_INTENT".equals(intent.getAction())) {
            activity.onUpdate();
        }
    }
}
