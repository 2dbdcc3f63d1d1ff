package com.velbero.podcast.addict.v2;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.receiver.PodcastAddictBroadcastReceiver;
import com.velbero.podcast.addict.v2.service.PodcastAddictService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = FreshProcessApplication.class)
public class SystemBroadcastsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Runs the main thread while background work goes on, until the app asks for a service. */
	private Intent nextServiceStart() throws Exception {
		for (int i = 0; i < 500 && shadowOf(app).peekNextStartedService() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return shadowOf(app).getNextStartedService();
	}

	/** The broadcast as the system delivers it; returns the service start it asked for, if any. */
	private Intent broadcast(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void bootSchedulesTheUpdateAndTheTrashCleanupAndStartsTheService() throws Exception {
		new Host();
		nextServiceStart(); // the start-up connection check
		// auto update every 2 hours and a trash, as the settings store them
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_isFeedAutoUpdateEnabled", true)
				.putString("pref_feedAutoUpdateRefreshRate", "120").putString("pref_trashPeriod", "7").commit();

		Intent started = broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(PodcastAddictService.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getBooleanExtra("resumeFailedConnection", false));

		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		assertEquals(2, alarms.size());
		ShadowAlarmManager.ScheduledAlarm update = alarms.get(0).interval == 120 * DateUtils.MINUTE_IN_MILLIS ? alarms.get(0) : alarms.get(1);
		ShadowAlarmManager.ScheduledAlarm cleanup = alarms.get(0) == update ? alarms.get(1) : alarms.get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, update.type);
		assertTrue(shadowOf(update.operation).getSavedIntent().getBooleanExtra("isAutoUpdate", false));
		assertEquals(DateUtils.HOUR_IN_MILLIS, cleanup.interval);
		assertEquals(PodcastAddictService.class.getName(), shadowOf(cleanup.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void aConnectionComingBackResumesTheService() throws Exception {
		new Host();
		// the start-up connection check resumes the service once
		assertTrue(nextServiceStart().getBooleanExtra("resumeFailedConnection", false));
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo lost = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
		NetworkInfo back = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);

		shadowOf(connectivity).setActiveNetworkInfo(lost);
		Intent none = broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, lost));
		assertEquals(null, none);

		shadowOf(connectivity).setActiveNetworkInfo(back);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, back));
		Intent resume = nextServiceStart();
		assertEquals(PodcastAddictService.class.getName(), resume.getComponent().getClassName());
		assertTrue(resume.getBooleanExtra("resumeFailedConnection", false));

		// with no screen bound to it, the started service stops itself once it has nothing to do
		PodcastAddictService service = Robolectric.buildService(PodcastAddictService.class, resume).create().startCommand(0, 1).get();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void theDonatePackageComingOrGoingRerunsTheDonationCheck() throws Exception {
		new Host();
		// a donation check answered "unlocked" a few calls ago, and its answer is reused
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_donate", true).commit();
		ActivityHelper.donateCheckCounter = 10;
		assertTrue(ActivityHelper.isDonationUnlocked(app));

		// Robolectric drops the data part of manifest intent filters, so it can't route package
		// broadcasts: they are handed to the manifest's receiver as the system does
		PodcastAddictBroadcastReceiver receiver = new PodcastAddictBroadcastReceiver();
		receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
		assertTrue(ActivityHelper.isDonationUnlocked(app));

		// the donate package is not installed here: the check that runs again answers locked
		receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.bambuna.podcastaddictdonate")));
		assertFalse(ActivityHelper.isDonationUnlocked(app));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_donate", true));
	}
}
