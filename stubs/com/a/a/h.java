/* Stand-in for the crash-reporting kit com.a.a.h: sends nothing anywhere, writes each reported throwable to the Android log. */
package com.a.a;

import android.util.Log;

/**
 * The crash-reporting kit handed to {@link a.a.a.a.b#a} at start-up. Reports stay on the device:
 * they go to the Android log under the tag "CrashReport".
 */
public class h {

    private static final String TAG = "CrashReport";

    public h() {
    }

    /**
     * Reports a caught throwable.
     */
    public static void a(Throwable throwable) {
        Log.e(TAG, "Reported: " + throwable, throwable);
    }
}
