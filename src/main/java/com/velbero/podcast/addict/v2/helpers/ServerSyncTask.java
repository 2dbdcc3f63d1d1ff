package com.velbero.podcast.addict.v2.helpers;

import android.content.Context;
import android.util.Log;

import com.velbero.podcast.addict.v2.util.ThreadHelper;
import com.velbero.podcast.addict.v2.util.WebServices;

class ServerSyncTask implements Runnable {

    private final Context context;

    ServerSyncTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        Log.w("ServerHelper", "sendServerDataAsync()");
        ThreadHelper.nameCurrentThread(this);
        WebServices.submitNewPodcasts();
        WebServices.submitPodcastStatistics(context);
        WebServices.submitAllEpisodeStatistics(context);
        EpisodeBulkActions.syncSubscriptions(context, false);
    }
}
