/*
 * Worker started by AppHandler only when thumbnail cleanup is flagged; it names its thread, then
 * cleans the bitmap cache.
 */
package com.velbero.podcast.addict.v2;

import com.velbero.podcast.addict.v2.f.bitmap.BitmapHelper;
import com.velbero.podcast.addict.v2.util.ThreadHelper;

class PlayerSyncThread extends Thread {

    final AppHandler handler;

    PlayerSyncThread(AppHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        ThreadHelper.nameCurrentThread(this);

        BitmapHelper.cleanCache(true, false);
    }

}
