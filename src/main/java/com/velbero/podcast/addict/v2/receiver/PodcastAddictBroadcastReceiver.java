/*
 * Dispatches system and app broadcasts. On boot it schedules auto update and trash cleanup, then
 * starts PodcastAddictService with an extra chosen from preferences and connectivity. Network
 * changes go to resumeService, adding or removing the donate app resets
 * ActivityHelper.donateCheckCounter, and the update action starts the service with isAutoUpdate.
 * resumeService runs a ResumeConnectionTask when connected; otherwise it resets the application's
 * Wi-Fi network id to -1 and clears its data manager.
 */
package com.velbero.podcast.addict.v2.receiver;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.crash.reporting.CrashReporter;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.CleanupHelper;
import com.velbero.podcast.addict.v2.model.FilterOptions;
import com.velbero.podcast.addict.v2.util.NetworkUtils;
import com.velbero.podcast.addict.v2.service.PodcastAddictService;

public class PodcastAddictBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		if ((intentAction != null) && (context != null)) {
			if (intentAction.equals(Intent.ACTION_BOOT_COMPLETED)) {
				// Initializing schedulers
				NetworkUtils.scheduleAutoUpdate(context);
				CleanupHelper.scheduleAutoTrashCleanup(context);

				Intent autoUpdateBridge = new Intent(context, PodcastAddictService.class); 
				// startupUpdate takes precedence; resumeFailedConnection is added only when
				// startup refresh is off and a network is up, and with neither the service still
				// starts with no extra.
				if (AppPreferences.isRefreshOnStartupEnabled()) {
					autoUpdateBridge.putExtra("startupUpdate", true);
				} else if (NetworkUtils.isConnected(context)) {
					// Resume podcast addict service
					autoUpdateBridge.putExtra("resumeFailedConnection", true);
				}

				context.startService(autoUpdateBridge);
			} else if (intentAction.equals(ConnectivityManager.CONNECTIVITY_ACTION) ||
					intentAction.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) ||
					intentAction.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
				Log.d(PodcastAddictBroadcastReceiver.class.getSimpleName(), "Connectivity changed... (" + intentAction + ")");
				resumeService(context, intent);
			} else if (intentAction.equals(Intent.ACTION_PACKAGE_ADDED) || intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
				// Both package added and package removed reset the counter to 0, but only when the
				// intent data names the donate app.
				if (intent.getData() != null) {
					if (isDonateApp(intent.getData().toString())) {
						ActivityHelper.donateCheckCounter = 0;
					}
				}
			} else if (intentAction.equals("com.bambuna.podcastaddict.service.update")) {
				Intent autoUpdateBridge = new Intent(context, PodcastAddictService.class); 
				autoUpdateBridge.putExtra("isAutoUpdate", true);
				context.startService(autoUpdateBridge);
			}
		}
	}

	/**
	 * @param packageName package data of the intent ("package:" followed by the package name)
	 * @return true if this is the donate app
	 */
	private static boolean isDonateApp(String packageName) {
		// Strips the fixed "package:" prefix by length alone, so "package:com.x" yields "com.x";
		// null, empty or prefix-only input returns false.
		if (!TextUtils.isEmpty(packageName) && (packageName.length() > "package:".length())) {
			String result = packageName.substring("package:".length());
			return "com.bambuna.podcastaddictdonate".equals(result);
		}
		return false;
	}

	/**
	 * Resumes the service after a connectivity change, using a background task.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void resumeService(Context context, Intent intent) {
		if (context != null) {
			if (NetworkUtils.isConnected(context)) {
				Log.d(PodcastAddictBroadcastReceiver.class.getSimpleName(), "resumeService() - connected");
				// When an intent is given, a missing or disconnected NetworkInfo extra ends here
				// even though NetworkUtils reported a connection; a null intent skips this check.
				if (intent != null) {
					NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
					if ((networkInfo == null) || !networkInfo.isConnected()) {
						// There's no connectivity
						return;
					}
				}

				try {
					AsyncTask<Void, Void, Boolean> task = new ResumeConnectionTask(context);
					// From HONEYCOMB on, the task runs on the serial executor, so successive
					// resumes run one at a time in order; older versions use plain execute.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, (Void[]) null);
					} else {
						task.execute((Void[]) null);
					}
				} catch (Throwable e) {
					// Any throwable from creating or starting the task is reported and dropped, so
					// the receiver itself does not fail.
					CrashReporter.logException(e);
				}
			} else {
				Log.d(PodcastAddictBroadcastReceiver.class.getSimpleName(), "resumeService() - NOT connected");
				// Resetting both values means the next connected pass in ResumeConnectionTask
				// compares against network id -1 and the cleared data manager.
				PodcastAddictApplication.getInstance().setWifiNetworkId(-1);
				PodcastAddictApplication.getInstance().setDataManager((FilterOptions) null);
			}
		} else {
			// With a null context, the same state is reset without checking the network.
			PodcastAddictApplication.getInstance().setWifiNetworkId(-1);
			PodcastAddictApplication.getInstance().setDataManager((FilterOptions) null);
		}
	}
}
