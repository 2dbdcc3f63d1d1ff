/*
 * Worker started by AppHandler that names its thread and calls initDefaultDisplay on the
 * application.
 */
package com.velbero.podcast.addict.v2;

import com.velbero.podcast.addict.v2.util.ThreadHelper;

class SyncThread extends Thread {

    final AppHandler handler;

    SyncThread(AppHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        ThreadHelper.nameCurrentThread(this);
        final long start = System.currentTimeMillis();
        handler.application.initDefaultDisplay();
    }

}
