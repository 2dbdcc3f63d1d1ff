package com.velbero.podcast.addict.v2.helpers;

import android.content.Context;

/**
 * Runnable that shows a toast message, for posting to the UI thread from a background thread.
 */
class MessageRunnable implements Runnable {
    private final Context context;
    private final String message;

    MessageRunnable(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        ActivityHelper.showToast(context, message);
    }
}
