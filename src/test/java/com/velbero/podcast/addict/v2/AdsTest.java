/*
 * Robolectric tests of the ad paths. One checks the banner and interstitial when the donate
 * package is absent; two check the ad-removal reminder, which shows 20 days after install and not
 * 13. Each test writes its preferences first, then starts the list activity and moves the main
 * looper forward so scheduled start-up work runs. AppPreferences and ActivityHelper static values
 * are read at the end to check what the reminder changed.
 */
package com.velbero.podcast.addict.v2;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.velbero.podcast.addict.v2.activity.PodcastListActivity;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static com.velbero.podcast.addict.v2.InfoScreensTest.dialog;
import static com.velbero.podcast.addict.v2.InfoScreensTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = FreshProcessApplication.class)
public class AdsTest {

	/**
	 * Application of the current test, used for preferences, strings and the record of started
	 * activities.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void withoutTheDonatePackageTheBannerAndTheInterstitialTakeTheNoAdPath() throws Exception {
		Host host = new Host();
		PodcastListActivity list = (PodcastListActivity) host.launch();
		host.settle();
		// No donate package is installed here, so donation stays locked and the ad views are set
		// up.
		assertFalse(ActivityHelper.isDonationUnlocked(app));

		ViewGroup slot = (ViewGroup) list.findViewById(R.id.adViewLayout);
		// The AdView is still added to the slot even though it gets no ad.
		assertTrue(slot.getChildAt(0) instanceof AdView);
		// the banner got no ad: its listener hides the slot
		assertEquals(View.GONE, slot.getVisibility());

		// the interstitial was asked for and got no ad either: nothing to show
		assertTrue(PodcastAddictApplication.getInstance().getInterstitialAd() != null);
		assertFalse(PodcastAddictApplication.getInstance().getInterstitialAd().isLoaded());
	}

	@Test
	public void twoWeeksAfterTheInstallTheAdReminderOpensTheDonateStorePage() throws Exception {
		// installed 20 days ago, the app already rated
		PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("pref_installDate", System.currentTimeMillis() - 20 * 86400000L).putBoolean("pref_hasBeenRated", true).commit();
		Host host = new Host();
		// Built with ACTION_MAIN through a controller, not host.launch, so the test can pause and
		// resume the activity later.
		ActivityController<PodcastListActivity> list = Robolectric.buildActivity(PodcastListActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		host.settle();
		// the rule runs 10 seconds after the start; the reminder shows when the user comes back to the list
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		host.settle();
		list.pause().resume();
		host.settle();

		AlertDialog reminder = dialog(app.getString(R.string.adReminderPopup));
		// The reminder body is a web view loading a bundled asset page.
		assertEquals("file:///android_asset/ad_settings.html", shadowOf(webView(reminder.getWindow().getDecorView())).getLastLoadedUrl());
		// The positive button is the one that leads to the store.
		reminder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://details?id=YOUR_DONATE_APP_ID"), store.getData());
		// Set once the positive button has been pressed.
		assertTrue(AppPreferences.hasAdRemovalDialogBeenDisplayed());
		// back from the store, the next donation check looks at the installed packages again
		assertEquals(-5, ActivityHelper.donateCheckCounter);
	}

	@Test
	public void lessThanTwoWeeksAfterTheInstallThereIsNoAdReminder() throws Exception {
		// 13 days is under two weeks; the rated flag is set as in the reminder test, so only the
		// install age differs.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("pref_installDate", System.currentTimeMillis() - 13 * 86400000L).putBoolean("pref_hasBeenRated", true).commit();
		Host host = new Host();
		host.settle();
		// The same 10 seconds as in the reminder test, so the rule has run before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		host.settle();
		// The rule ran but did not raise the reminder flag.
		assertFalse(AppPreferences.isDisplayAdRemovalDialog());
	}
}
