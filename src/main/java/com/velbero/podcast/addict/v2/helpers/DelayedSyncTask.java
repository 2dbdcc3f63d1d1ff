package com.velbero.podcast.addict.v2.helpers;

import android.content.Context;

import com.velbero.podcast.addict.v2.util.ThreadHelper;

class DelayedSyncTask implements Runnable {

    private final Context context;

    DelayedSyncTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        ThreadHelper.nameCurrentThread(this);
        EpisodeBulkActions.syncSubscriptions(context, false);
    }
}
