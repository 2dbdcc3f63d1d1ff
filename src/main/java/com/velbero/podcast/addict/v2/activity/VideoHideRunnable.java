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
        // Progress is updated before the time text.
        task.activity.updateProgress();
        task.activity.updateTime();
    }
}
