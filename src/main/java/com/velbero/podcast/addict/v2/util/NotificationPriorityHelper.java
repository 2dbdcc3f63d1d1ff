/*
 * Translates the app's notification priority into the matching NotificationCompat priority on a
 * builder.
 */
package com.velbero.podcast.addict.v2.util;

import android.support.v4.app.NotificationCompat;

import com.velbero.podcast.addict.v2.NotificationPriority;

public class NotificationPriorityHelper {

    public static void setNotificationPriority(NotificationCompat.Builder notificationBuilder, NotificationPriority priority) {
        if (notificationBuilder != null) {
            // A null builder is ignored. LOW, STANDARD and HIGH map to PRIORITY_LOW,
            // PRIORITY_DEFAULT and PRIORITY_HIGH, and any other value leaves the builder
            // unchanged.
            switch (priority) {
                case LOW:
                    notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
                    break;

                case STANDARD:
                    notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                    break;

                case HIGH:
                    notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                    break;
            }
        }
    }
}
