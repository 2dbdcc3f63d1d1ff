package com.velbero.podcast.addict.v2;

import android.app.Activity;

/**
 * Called by a background task once it has finished, with the activity the task is attached to
 * (possibly null).
 */
public interface TaskCallback {

    void onTaskComplete(Activity activity, Object result);
}
