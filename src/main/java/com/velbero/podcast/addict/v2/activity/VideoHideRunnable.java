package com.velbero.podcast.addict.v2.activity;

import com.velbero.podcast.addict.v2.util.ThreadHelper;

class VideoHideRunnable
        implements Runnable {

    final VideoHideTimerTask task;


    VideoHideRunnable(VideoHideTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ThreadHelper.nameCurrentThread(this);
        // The controls are hidden, then the spent timer is dropped so player updates may hide them
        // again.
        task.activity.hideSystemUi();
        task.activity.cancelControlsHideTimer();
    }
}
