/*
 * Worker started by AppHandler that names its thread and loads the episode cache into the shared
 * application.
 */
package com.velbero.podcast.addict.v2;

import com.velbero.podcast.addict.v2.util.ThreadHelper;

class RefreshThread extends Thread {

    final AppHandler handler;

    RefreshThread(AppHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        ThreadHelper.nameCurrentThread(this);
        final long start = System.currentTimeMillis();
        handler.application.loadEpisodeCache();
    }

}
