/*
 * Reads the current battery charge as level divided by scale, taken from the sticky battery
 * broadcast.
 */
package com.velbero.podcast.addict.v2.util;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;

public class BatteryUtils {

    private static final IntentFilter BATTERY_CHANGED_FILTER = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

    public static double getBatteryLevelFraction() {
        // Registering a null receiver only returns the last sticky ACTION_BATTERY_CHANGED intent,
        // and nothing stays registered.
        Intent batteryStatus = PodcastAddictApplication.getInstance().registerReceiver(null, BATTERY_CHANGED_FILTER);

        // Get the battery level
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        double batteryPct = -1;

        // Example: level 45 of scale 100 gives 0.45. A missing extra (-1) or a zero scale leaves
        // -1.
        if (level >= 0 && scale > 0) {
            batteryPct = level / (double) scale;
        }

        return batteryPct;
    }

}
