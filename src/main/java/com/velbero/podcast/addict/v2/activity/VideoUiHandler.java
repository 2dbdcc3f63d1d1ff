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
        // Messages are ignored while the user is touching; locked controls are refreshed but not
        // shown.
        if (!activity.touching) {
            if (!activity.controlsLocked) {
                activity.showPlayerControls();
            }
            activity.refreshControls();
        }
    }
}
