/*
 * A Runnable that renames its worker thread after this class, then downloads the thumbnail of one
 * NamedItem through WebTools.downloadThumbnail using the context it was built with.
 */
package com.velbero.podcast.addict.v2.util;

import android.content.Context;
import android.util.Log;

import com.velbero.podcast.addict.v2.model.NamedItem;

class BitmapDownloadTask implements Runnable {

    private final NamedItem item;
    private final Context context;

    BitmapDownloadTask(NamedItem item, Context context) {
        this.item = item;
        this.context = context;
    }

    @Override
    public void run() {
        Log.e("WebTools", "downloadBitmapAsync(" + item.getName() + ")");
        ThreadHelper.nameCurrentThread(this);
        WebTools.downloadThumbnail(context, item);
    }
}
