/* Stand-in for Google Analytics' EasyTracker: sends nothing, logs each activity start and stop. */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

/**
 * Activity-level tracking. Nothing is sent: each start and stop goes to the Android debug log.
 */
public class EasyTracker {

    private static final String TAG = "EasyTracker";
    private static final EasyTracker INSTANCE = new EasyTracker();

    private EasyTracker() {
    }

    public static EasyTracker getInstance() {
        return INSTANCE;
    }

    public void activityStart(Activity activity) {
        Log.d(TAG, "activityStart: " + activity.getClass().getSimpleName());
    }

    public void activityStop(Activity activity) {
        Log.d(TAG, "activityStop: " + activity.getClass().getSimpleName());
    }
}
