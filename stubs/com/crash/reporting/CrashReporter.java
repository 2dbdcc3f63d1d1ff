/* Stand-in for the crash reporter CrashReporter (imported under four package names, all pointed here): writes each reported throwable to the Android log. */
package com.crash.reporting;

import android.util.Log;

/**
 * Reports caught throwables. Nothing leaves the device: each report goes to the Android log under
 * the tag "CrashReporter". The three methods are the names the callers use for the same report.
 */
public class CrashReporter {

    private static final String TAG = "CrashReporter";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Reported: " + throwable, throwable);
    }

    public static void report(Throwable throwable) {
        logException(throwable);
    }

    public static void reportException(Throwable throwable) {
        logException(throwable);
    }
}
