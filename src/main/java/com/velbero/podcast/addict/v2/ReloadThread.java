/*
 * Worker started by AppHandler that names its thread and calls initAnalytics on the application.
 */
package com.velbero.podcast.addict.v2;

import com.velbero.podcast.addict.v2.util.ThreadHelper;

class ReloadThread extends Thread {

    final AppHandler handler;

    ReloadThread(AppHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        ThreadHelper.nameCurrentThread(this);
        handler.application.initAnalytics();
    }
}
