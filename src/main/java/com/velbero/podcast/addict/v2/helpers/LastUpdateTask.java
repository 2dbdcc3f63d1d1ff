package com.velbero.podcast.addict.v2.helpers;

import android.content.Context;

import com.velbero.podcast.addict.v2.util.ThreadHelper;
import com.velbero.podcast.addict.v2.util.WebServices;

class LastUpdateTask implements Runnable {

    private final Context context;

    LastUpdateTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        ThreadHelper.nameCurrentThread(this);
        if (WebServices.pingUser(context)) {
            AppPreferences.setUserLastPing(System.currentTimeMillis());
        }
    }
}
