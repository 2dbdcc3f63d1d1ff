package com.velbero.podcast.addict.v2;

import com.velbero.podcast.addict.v2.helpers.CleanupHelper;
import com.velbero.podcast.addict.v2.util.NetworkUtils;
import com.velbero.podcast.addict.v2.util.ThreadHelper;

/**
 * Schedules the automatic feed update and trash cleanup alarms on a background thread. Otherwise
 * they are set only at boot or when their settings change, so a fresh install or an update would
 * run without them.
 */
class DeferredThread extends Thread {

    final AppHandler handler;

    DeferredThread(AppHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        ThreadHelper.nameCurrentThread(this);
        NetworkUtils.scheduleAutoUpdate(handler.application);
        CleanupHelper.scheduleAutoTrashCleanup(handler.application);
    }

}
