/*
 * A Runnable that names its thread and then runs one progress-update tick on the player activity.
 */
package com.velbero.podcast.addict.v2.activity;

import com.velbero.podcast.addict.v2.util.ThreadHelper;

class ProgressUpdater
        implements Runnable {

    final AbstractPlayerActivity activity;


    ProgressUpdater(AbstractPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ThreadHelper.nameCurrentThread(this);
        activity.updateProgressTick();
    }
}
