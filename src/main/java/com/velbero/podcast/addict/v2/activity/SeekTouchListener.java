package com.velbero.podcast.addict.v2.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Stops a continuous seek when the finger leaves the seek button, by clearing both seek flags that
 * SeekRunnable checks.
 */
class SeekTouchListener
        implements View.OnTouchListener {

    final AbstractPlayerActivity activity;


    SeekTouchListener(AbstractPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_UP (1) or ACTION_CANCEL (3) ends the continuous seek
        if ((event != null) && ((event.getAction() == 1) || (event.getAction() == 3))) {
            activity.seekingForward = false;
            activity.seekingBackward = false;
        }
        // Returning false leaves the event unconsumed, so the view's other click and long-press
        // handling still runs.
        return false;
    }
}
