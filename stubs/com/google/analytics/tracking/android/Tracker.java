/* Stand-in for Google Analytics' Tracker: sends nothing, logs each page view and event. */
package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * Page view and event tracking. Nothing is sent: each hit goes to the Android debug log.
 */
public class Tracker {

    private static final String TAG = "Tracker";

    public void sendView(String page) {
        Log.d(TAG, "view: " + page);
    }

    public void sendEvent(String category, String action, String label, Long value) {
        Log.d(TAG, "event: " + category + " / " + action + " / " + label + " / " + value);
    }
}
