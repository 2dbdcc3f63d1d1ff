/*
 * Wraps thread operations so failures are logged or dropped instead of thrown. Runnables such as
 * BitmapDownloadTask call nameCurrentThread first, so their worker thread carries a short class
 * name.
 */
package com.velbero.podcast.addict.v2.util;

import android.util.Log;

public class ThreadHelper {

    public static void sleep(long duration) {
        try {
            Thread.sleep(duration);
        } catch (InterruptedException ie) {
            Log.e("ThreadHelper", "Failed to sleep: " + MiscUtils.getErrorMessage(ie));
            // Catching InterruptedException clears the flag, so it is set again. Without this, a
            // caller's loop couldn't see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    public static void setCurrentThreadPriority(int priority) {
        try {
            // A SecurityException, or an IllegalArgumentException for an out-of-range priority, is
            // ignored and the priority stays as it was.
            Thread.currentThread().setPriority(priority);
        } catch (final SecurityException se) {
        } catch (Exception e) {
        }
    }

    public static void setThreadPriority(Thread t, int priority) {
        if (t != null) {
            try {
                t.setPriority(priority);
            } catch (Exception e) {
            }
        }
    }

    public static void startThreadWithPriority(Runnable runnable, int priority) {
        if (runnable != null) {
            Thread t = new Thread(runnable);
            // The priority is set before start(), so the thread runs with it from the start.
            setThreadPriority(t, priority);
            t.start();
        }
    }

    public static void nameCurrentThread(Object object) {
        if (object != null) {
            try {
                String threadName = object.getClass().getName();
                String PACKAGE_NAME = "com.velbero.podcast.addict.v2";
                // Only the app's own prefix is removed, e.g.
                // "com.velbero.podcast.addict.v2.util.BitmapDownloadTask" becomes
                // "util.BitmapDownloadTask"; other classes keep their full name.
                if (threadName.startsWith(PACKAGE_NAME + ".")) {
                    threadName = threadName.substring(PACKAGE_NAME.length() + 1);
                }
                Thread.currentThread().setName(threadName);
            } catch (Exception e) {
                com.a.a.h.a(e);
            }
        }
    }
}
