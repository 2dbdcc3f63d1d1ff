package com.velbero.podcast.addict.v2.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.crash.reporting.CrashReporter;
import com.velbero.podcast.addict.v2.util.ThreadHelper;

/**
 *
 * Class used to display an unread badge through the TeslaUnread notifier of Nova Launcher
 */
public class UnreadBadgeHelper {

    public static void scheduleBadgeUpdate(final Context context, boolean force) {
        if (context != null && (force || AppPreferences.isNovaLauncherTeslaUnreadPlugin())) {
            ThreadHelper.startThreadWithPriority(new UnreadBadgeTask(context), Thread.MIN_PRIORITY);
        }
    }

    public static void setBadgeCount(final Context context, final long count) {
        if (context != null) {
            try {
                ContentValues values = new ContentValues();
                values.put("tag", "APP_PACKAGE");
                values.put("count", count);
                context.getContentResolver().insert(
                        Uri.parse("content://com.teslacoilsw.notifier/unread_count"),
                        values);
            } catch (IllegalArgumentException e) {
                //com.teslacoilsw.notifier was not found
            } catch (Throwable e) {
                try {
                    CrashReporter.logException(e);
                } catch (Throwable ignored) {
                }
            }
        }
    }
}
