package com.velbero.podcast.addict.v2.activity;

import java.util.TimerTask;

class VideoHideTimerTask
        extends TimerTask {

    final VideoPlayerActivity activity;


    VideoHideTimerTask(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Timer runs this off the UI thread; posting to handler moves view updates onto the
        // handler's thread.
        activity.handler.post(new VideoHideRunnable(this));
    }
}
