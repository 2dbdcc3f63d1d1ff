package com.velbero.podcast.addict.v2.activity;

import android.os.Handler;
import android.os.Message;

class VideoUiHandler
        extends Handler {

    final VideoPlayerActivity activity;


    VideoUiHandler(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Ignored when a second tap made it a double tap. Otherwise hidden controls are shown,
        // and the hide countdown restarts.
        if (!activity.doubleTap) {
            if (!activity.isFullscreen) {
                activity.showSystemUi();
            }
            activity.scheduleControlsHide();
        }
    }
}
