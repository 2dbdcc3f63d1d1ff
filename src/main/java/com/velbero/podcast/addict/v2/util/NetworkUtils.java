package com.velbero.podcast.addict.v2.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.DateUtils;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.model.FilterOptions;
import com.velbero.podcast.addict.v2.service.PodcastAddictService;

import java.util.List;

/**
 * Connectivity checks against the user's WiFi-only and WiFi-filtering preferences, and scheduling
 * of the repeating feed update alarm.
 */
public class NetworkUtils {

    private static PendingIntent updatePendingIntent = null;
    private static final Object lock = new Object();

    /**
     * This functions checks if we are currently connected to the Internet.
     *
     * @param context Current application context.
     * @return true if we are connected to the Internet and false otherwise.
     */
    public static boolean isConnected(Context context) {
        // False when there is no active network or the lookup throws.
        return isConnected(getActiveNetworkInfo(context));
    }

    public static boolean isConnected(NetworkInfo info) {
        return info != null ? info.isConnected() : false;
    }

    /**
     * This function checks if the network connection is allowed for the specified data transfert.
     *
     * @param context     Current application context.
     * @param networkType Date transfer operation type.
     * @return true if we can make the specified data transfer, false otherwise.
     */
    public static boolean isNetworkAllowed(Context context, int networkType) {

        // Task types, as paired with the preferences below: 1 update, 2 download, 3 streaming, 4
        // thumbnail.
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        boolean isWiFi = isWifi(networkInfo);
        boolean connected = true;

        // Testing if WiFi network is trusted
        if (isWiFi) {
            if (AppPreferences.isWifiFiltering()) {
                connected = PodcastAddictApplication.getInstance().isAuthorizedNetwork();
            }
        }
        // Checking if we have any kind of active Network and it's not WiFi only
        else {
            connected = isConnected(networkInfo);
            if (connected) {
                // isWiFi is always false in this branch, so a set WiFi-only preference refuses
                // that task on a non-WiFi network.
                if ((networkType == 1 && AppPreferences.isWifiOnlyUpdate()) || (networkType == 2 && AppPreferences.isWifiOnlyDownload())
                        || (networkType == 4 && AppPreferences.isWifiOnlyThumbnail()) || (networkType == 3 && AppPreferences.isWifiOnlyStreaming()))
                    connected = isWiFi;
            }
        }

        return connected;
    }

    /**
     * @param netInfo
     * @return true if the network is a WiFi network, false otherwise.
     */
    public static boolean isWifi(NetworkInfo netInfo) {
        // A null NetworkInfo counts as not WiFi.
        boolean connected = true;
        if (netInfo != null) {
            if (netInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                connected = false;
            }
        } else {
            connected = false;
        }
        return connected;
    }

    /**
     * @return true if the active network is a WiFi network, false otherwise.
     */
    public static boolean isWifiConnected(Context context) {
        return isWifi(getActiveNetworkInfo(context));
    }

    /**
     * Any Throwable from the system service gives null, which the callers treat as not connected
     * and not WiFi.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        NetworkInfo networkInfo = null;
        try {
            networkInfo = getConnectivityManager(context).getActiveNetworkInfo();
        } catch (Throwable e) {
        }

        return networkInfo;
    }

    /**
     * Return the ConnectivityManager
     *
     * @param context Context of the current application
     * @return The Android ConnectivityManager
     */
    private static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * This functions schedules the next feed update if automatic update is enabled in the settings.
     */
    public static void scheduleAutoUpdate(Context context) {

        // The previously stored alarm is cancelled first, so at most one repeating alarm exists.
        // Disabling auto update therefore only cancels.
        final boolean isAutoUpdate = AppPreferences.isFeedAutoUpdateEnabled();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        synchronized (lock) {
            // Looks up an alarm intent left by an earlier process, without creating one.
            if (updatePendingIntent == null)
                updatePendingIntent = PendingIntent.getService(context, 0, new Intent(context, PodcastAddictService.class), PendingIntent.FLAG_NO_CREATE);
        }
        cancelAutoUpdate(alarmManager);

        if (isAutoUpdate) {
            // The refresh rate is in minutes, so 30 gives 1,800,000 ms.
            final long delta = DateUtils.MINUTE_IN_MILLIS * AppPreferences.getFeedAutoUpdateRefreshRate();
            long firstUpdateTime = System.currentTimeMillis() + delta;
            Intent intent = new Intent(context, PodcastAddictService.class);
            intent.putExtra("isAutoUpdate", true);
            synchronized (lock) {
                updatePendingIntent = PendingIntent.getService(context, 0, intent, 0);
            }
            if (AppPreferences.isFeedAutoUpdateSpecificTimeEnabled()) {
                final long now = System.currentTimeMillis();
                final long nextFirstUpdate = DateFormatter.getCalendar(now, AppPreferences.getSpecificTimeUpdate()).getTimeInMillis();
                // A computed time earlier than now is pushed forward by one interval. With a
                // computed time of 08:00, a current time of 08:30 and a 60-minute rate, the first
                // run is 09:00.
                firstUpdateTime = nextFirstUpdate < now ? nextFirstUpdate + delta : nextFirstUpdate;
            }

            // RTC_WAKEUP fires on wall-clock time and wakes the device, then repeats every delta.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstUpdateTime, delta, getAutoUpdatePendingIntent());
        }
    }

    /**
     * Auto update is cancelled
     *
     * @param alarmManager Current application alarm manager
     */
    private static void cancelAutoUpdate(AlarmManager alarmManager) {
        if (alarmManager != null) {
            synchronized (lock) {
                if (updatePendingIntent != null) {
                    alarmManager.cancel(updatePendingIntent);
                }
            }
        }
    }

    /**
     * Null until scheduleAutoUpdate has run with auto update enabled.
     */
    public static PendingIntent getAutoUpdatePendingIntent() {
        synchronized (lock) {
            return updatePendingIntent;
        }
    }

    /**
     * Create and acquire a WifiLock for maintain connected to the WiFi network even when device is in sleep mode
     *
     * @param context Current application context.
     * @param tag     Lock description.
     * @return the acquired lock, or null if it could not be created
     */
    public static WifiManager.WifiLock acquireWifiLock(Context context, String tag) {
        // Returns null for a null context or tag. The caller must hand the lock back through
        // releaseWifiLock.
        WifiManager.WifiLock wifiLock = null;
        if ((context != null) && (tag != null)) {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, tag);
                if (wifiLock != null)
                    wifiLock.acquire();
            }
        }

        return wifiLock;
    }

    /**
     * Release the supplied WifiLock instance
     *
     * @param wifiLock WifiLock instance to release
     */
    public static void releaseWifiLock(WifiManager.WifiLock wifiLock) {
        // The isHeld check avoids releasing a reference-counted lock that is not held, which
        // throws.
        if (wifiLock != null && wifiLock.isHeld())
            wifiLock.release();
    }

    /**
     * @param context
     * @return List of WiFi configuration
     */
    public static List getConfiguredNetworks(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConfiguredNetworks();
    }

    /**
     * Returns the Id of the currently connected WiFi network or -1 if not connected to WiFi
     *
     * @param context
     * @return the WiFi network ID
     */
    public static int getWifiNetworkId(Context context) {
        // Stays -1 when WiFi is unavailable or the lookup throws.
        int networkId = -1;
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo info = wifiManager.getConnectionInfo();
                if (info != null) {
                    networkId = info.getNetworkId();
                }
            }
        } catch (Throwable e) {
            com.a.a.h.a(e);
        }
        return networkId;
    }

    /**
     * Returns the SSID of the currently connected WiFi network or "null" if not connected to WiFi
     *
     * @param context
     * @return the WiFi SSID network
     */
    public static String getWifiSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // The literal "null" is kept so it can still be formatted into a message.
        String ssid = "null";
        if (info != null)
            ssid = info.getSSID();
        return ssid;
    }

    /**
     * Starts from the generic failure text. For downloads (2) a specific reason replaces it; for
     * other tasks the reason is appended on a new line. Returns "" for a null context. When
     * offline, only downloads get the no-connection text.
     */
    public static String getNetworkErrorMessage(Context context, int networkTaskType) {
        String message = "";

        if (context != null) {
            message = context.getString(R.string.connection_failure);
            try {
                // Checking if we have internet
                if (isConnected(context)) {

                    // Checking WiFi filtering
                    if (AppPreferences.isWifiFiltering() && isWifi(getActiveNetworkInfo(context)) && !PodcastAddictApplication.getInstance().isAuthorizedNetwork()) {
                        if (networkTaskType == 2)
                            message = context.getString(R.string.invalidWifiNetwork, NetworkUtils.getWifiSsid(context));
                        else
                            message += "\n" + context.getString(R.string.invalidWifiNetwork, NetworkUtils.getWifiSsid(context));
                    }
                    // Checking Wi-Fi only for download
                    else if ((networkTaskType == 2) && AppPreferences.isWifiOnlyDownload()) {
                        message = context.getString(R.string.noWiFiConnection);
                    }
                    // Checking Wi-Fi only for streaming
                    else if (((networkTaskType == 3) & AppPreferences.isWifiOnlyStreaming())) {
                        message += "\n" + context.getString(R.string.wifiStreamingOnly);
                    }
                    // Checking Wi-Fi only for thumbnail
                    else if ((networkTaskType == 4) && AppPreferences.isWifiOnlyThumbnail()) {
                        message = context.getString(R.string.noWiFiConnection);
                    }
                    // Checking Wi-Fi only for updates
                    else if ((networkTaskType == 1) && AppPreferences.isWifiOnlyUpdate()) {
                        message += "\n" + context.getString(R.string.wifiUpdateOnly);
                    } else if (networkTaskType == 2 || networkTaskType == 3) {
                        // Connected, yet no preference explains a failed download or stream, so
                        // the state is reported for diagnosis and the generic message is kept.
                        try {
                            com.a.a.h.a(new Exception("Task: " + networkTaskType + ", isWifi: " + isWifi(getActiveNetworkInfo(context)) + ", WifiFiltering: " + AppPreferences.isWifiFiltering() + ", isAuthorizedNetwork: " + PodcastAddictApplication.getInstance().isAuthorizedNetwork() + ", isWiFiOnlyDownload: " + AppPreferences.isWifiOnlyDownload() + ", isWiFiOnlyStreaming: " + AppPreferences.isWifiOnlyStreaming()));
                        } catch (Exception e) {
                            com.a.a.h.a(e);
                        }
                    }
                } else {
                    if (networkTaskType == 2) {
                        message = context.getString(R.string.noConnection);
                    }
                }
            } catch (Exception e) {
                com.a.a.h.a(e);
            }
        }

        return message;
    }

    /**
     * Gets the current network state
     *
     * @return the current filter options representig the network state
     */
    public static FilterOptions getNetworkState(Context context) {
        // FilterOptions fields carry the network state: showDownloaded is connected, sortAscending
        // is WiFi, sortMode is the WiFi network id or -1, and showPlayed is the walled garden check
        // (true when not connected). Returns null for a null context.
        FilterOptions currentNetworkState = null;
        if (context != null) {
            NetworkInfo networkInfo = getActiveNetworkInfo(context);
            currentNetworkState = new FilterOptions();
            currentNetworkState.setShowDownloaded(isConnected(networkInfo));
            currentNetworkState.setSortAscending(isWifi(networkInfo));
            currentNetworkState.setSortMode(currentNetworkState.isSortAscending() ? getWifiNetworkId(context) : -1);
            currentNetworkState.setShowPlayed(currentNetworkState.isShowDownloaded() ? WebTools.isWalledGarden() : true);
        }

        return currentNetworkState;
    }
}
