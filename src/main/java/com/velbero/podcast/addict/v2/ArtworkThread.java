/*
 * Minimum-priority worker started by AppHandler: it names its thread, then creates a no-media
 * marker file in the thumbnail folder.
 */
package com.velbero.podcast.addict.v2;

import com.velbero.podcast.addict.v2.util.FileTools;
import com.velbero.podcast.addict.v2.util.StorageHelper;
import com.velbero.podcast.addict.v2.util.ThreadHelper;

class ArtworkThread extends Thread {

    final AppHandler handler;

    ArtworkThread(AppHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        ThreadHelper.nameCurrentThread(this);
        FileTools.createNoMediaFile(StorageHelper.getThumbnailFolder());
    }
}
