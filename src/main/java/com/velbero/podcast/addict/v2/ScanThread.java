/*
 * Worker started by AppHandler that names its thread and loads the feed cache into the shared
 * application.
 */
package com.velbero.podcast.addict.v2;

import com.velbero.podcast.addict.v2.util.ThreadHelper;

class ScanThread extends Thread {

    final AppHandler handler;

    ScanThread(AppHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        ThreadHelper.nameCurrentThread(this);
        final long start = System.currentTimeMillis();
        handler.application.loadFeedCache();
    }

}
