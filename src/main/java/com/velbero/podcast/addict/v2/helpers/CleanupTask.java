/*
 * Runnable that CleanupHelper.startCleanupInBackground puts on a low-priority thread to empty
 * expired trash, showing the removal message only when the cleanup was manual.
 */
package com.velbero.podcast.addict.v2.helpers;

import android.app.Activity;

import com.velbero.podcast.addict.v2.util.ThreadHelper;

class CleanupTask implements Runnable {
    private final Activity activity;
    private final boolean manualCleanup;

    CleanupTask(Activity activity, boolean isManualCleanup) {
        this.activity = activity;
        this.manualCleanup = isManualCleanup;
    }

    @Override
    public void run() {
        ThreadHelper.nameCurrentThread(this);

        // The negation of manualCleanup is passed as emptyTrash's silent argument.
        CleanupHelper.emptyTrash(activity, !manualCleanup);
    }
}
