package com.velbero.podcast.addict.v2.activity;

import android.view.View;

class VideoSystemUiListener
        implements View.OnSystemUiVisibilityChangeListener {

    final VideoPlayerActivity activity;


    VideoSystemUiListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Only real changes are handled. Visibility 0 means the system bars are visible, which
        // brings the controls back unless they are already shown.
        if (visibility != activity.lastSystemUiVisibility) {
            if ((visibility == 0) && !activity.isFullscreen) {
                activity.showSystemUi();
            }
            activity.scheduleControlsHide();
            // Stored last, so a repeated identical value is skipped.
            activity.lastSystemUiVisibility = visibility;
        }
    }
}
