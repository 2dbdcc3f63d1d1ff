/*
 * Handler that lets any thread ask a BitmapLoader to rebuild its executors. Message 1 calls
 * resetExecutors, with arg1 == 1 also resetting the network pool and pending requests; other
 * messages are ignored.
 */
package com.velbero.podcast.addict.v2.f.bitmap;

import android.os.Handler;
import android.os.Message;

class LoaderHandler extends Handler {

    final BitmapLoader owner;

    LoaderHandler(BitmapLoader bitmapLoader) {
        super();
        owner = bitmapLoader;
    }

    @Override
    public void handleMessage(Message message) {
        if (message != null) {
            switch (message.what) {
                case 1:
                    boolean invalidKeys = message.arg1 == 1 ? true : false;
                    owner.resetExecutors(invalidKeys);
                    break;
            }
        }
    }
}
