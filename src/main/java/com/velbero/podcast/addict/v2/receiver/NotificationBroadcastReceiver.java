package com.velbero.podcast.addict.v2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.EventBroadcaster;
import com.velbero.podcast.addict.v2.util.ThreadHelper;

/**
 * Receives the dismissal of the summary notifications. Dismissing the new episodes notification
 * clears the new flag of the episodes it counted; dismissing the downloaded episodes notification
 * restarts its counter, as opening it does.
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if ("com.bambuna.podcastaddict.receiver.NotificationBroadcastReceiver.newEpisodeNotificationCancelled".equals(action)) {
            final Context appContext = context.getApplicationContext();
            // Database work is kept off the main thread.
            ThreadHelper.startThreadWithPriority(new Runnable() {
                @Override
                public void run() {
                    if (PodcastAddictApplication.getInstance().getDatabase().updateAllEpisodesNewStatus(false) > 0) {
                        EventBroadcaster.episodeNewStatusUpdate(appContext);
                    }
                }
            }, Thread.MIN_PRIORITY);
        } else if ("com.bambuna.podcastaddict.receiver.NotificationBroadcastReceiver.downloadNotificationCancelled".equals(action)) {
            AppPreferences.setNewDownloadsCounter(0);
        }
    }
}
