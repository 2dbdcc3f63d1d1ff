/*
 * Checks the screens that show text pages and the rating prompt. After an upgrade, the changelog
 * dialog lists only the newer versions. The changelog, licenses and privacy activities load their
 * pages, and the rating prompt appears on schedule and handles each of its three answers. dialog
 * finds a shown AlertDialog by title, and webView walks a view tree for its first WebView. The
 * pages are read back from Robolectric's WebView shadow, which records loaded data and URLs
 * without rendering.
 */
package com.velbero.podcast.addict.v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.velbero.podcast.addict.v2.activity.ChangelogActivity;
import com.velbero.podcast.addict.v2.activity.LicensesActivity;
import com.velbero.podcast.addict.v2.activity.PodcastListActivity;
import com.velbero.podcast.addict.v2.activity.PrivacyActivity;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = FreshProcessApplication.class)
public class InfoScreensTest {

	/**
	 * Used to seed the default shared preferences before Host and the app read them, and to catch
	 * activities started from application context.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** The dialog on screen with this title. */
	static AlertDialog dialog(String title) {
		// getShownDialogs also keeps dialogs already dismissed, hence the isShowing check; the
		// first matching dialog wins, and String.valueOf keeps a null title from throwing.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
				return (AlertDialog) dialog;
			}
		}
		// Fails the test with the missing title named instead of returning null.
		throw new AssertionError("no dialog " + title);
	}

	/**
	 * Depth-first, pre-order search; the loop condition re-checks instanceof, so a leaf view ends
	 * the loop without a cast and the method returns null when the tree has no WebView.
	 */
	static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * With a previous version code and the new-version flag seeded, launching shows the changelog
	 * dialog with entries newer than that version only. Its positive button closes it and clears
	 * the flag.
	 */
	@Test
	public void afterAnUpgradeTheChangelogDialogShowsTheNewVersionsFromTheRawChangelog() throws Exception {
		// what the start of the upgraded app records when it was 1.9.8 (404) before
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_previousVersionCode", 404).putBoolean("pref_newVersion", true).commit();
		Host host = new Host();
		host.launch();
		host.settle();

		AlertDialog changelog = dialog(app.getString(R.string.changelog));
		// The dialog's WebView gets its HTML through loadDataWithBaseURL, which the shadow keeps
		// for reading back.
		String page = shadowOf(webView(changelog.getWindow().getDecorView())).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("<b>2.0</b> (2015-03-02)") && page.contains("<b>1.9.9</b>") && page.contains("Home screen widgets"));
		// Entries up to and including the previous version are left out.
		assertFalse(page.contains("1.9.8"));

		changelog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		assertFalse(changelog.isShowing());
		assertFalse(AppPreferences.isNewVersion());
	}

	@Test
	public void changelogLicensesAndPrivacyScreensLoadTheirPages() throws Exception {
		Host host = new Host();
		String page = shadowOf((WebView) host.start(ChangelogActivity.class, new Intent()).findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("<b>2.0</b>") && page.contains("<b>1.9.9</b>") && page.contains("<b>1.9.8</b>") && page.contains("Full backup and restore"));

		// Each row pairs a screen class with the asset file it must load.
		Object[][] pages = {{LicensesActivity.class, "licenses.html"}, {PrivacyActivity.class, "privacy.html"}};
		for (Object[] screen : pages) {
			Activity activity = host.start(((Class<?>) screen[0]).asSubclass(Activity.class), new Intent());
			assertEquals("file:///android_asset/" + screen[1], shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
			// the page is in the app's assets
			assertTrue(activity.getAssets().open((String) screen[1]).read() > 0);
		}
	}

	/**
	 * Installed 25 days ago, the rule sets the display flag 10 seconds after the list starts, and
	 * the prompt shows on the next resume. "Later" clears the flag without marking the app rated,
	 * and "rate" opens a market view intent and marks it rated. "Already rated" only marks it
	 * rated.
	 */
	@Test
	public void theRatingPromptComesAfterTenDaysAndItsAnswersDoWhatTheySay() throws Exception {
		// installed 25 days ago
		PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("pref_installDate", System.currentTimeMillis() - 25 * 86400000L).commit();
		Host host = new Host();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// Built directly instead of through host.launch so the test keeps the controller and can
		// pause and resume the list.
		ActivityController<PodcastListActivity> list = Robolectric.buildActivity(PodcastListActivity.class, main).setup();
		host.settle();
		String title = app.getString(R.string.appRatingRemember);
		// the rule runs 10 seconds after the start; the prompt shows when the user comes back to the list
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		host.settle();
		// The flag is set before any prompt shows; the prompt itself waits for a resume.
		assertTrue(AppPreferences.isDisplayRatingDialog());
		list.pause().resume();
		host.settle();
		AlertDialog prompt = dialog(title);
		// The spaces around 25 make sure the day count is matched as a whole number.
		assertTrue(shadowOf(prompt).getMessage().toString().contains(" 25 "));

		prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // later
		host.settle();
		assertFalse(AppPreferences.isDisplayRatingDialog());
		assertFalse(AppPreferences.hasBeenRated());

		// Re-armed by hand, since the schedule does not set the flag again within the test.
		AppPreferences.setDisplayRatingDialog(true);
		list.pause().resume();
		host.settle();
		dialog(title).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // rate
		host.settle();
		// Taken from the application because the market intent is started from application
		// context.
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=YOUR_APP_ID"), market.getData());
		assertFalse(AppPreferences.isDisplayRatingDialog());
		assertTrue(AppPreferences.hasBeenRated());

		// Both flags are reset so the third prompt starts from the same state as the first.
		AppPreferences.setHasBeenRated(false);
		AppPreferences.setDisplayRatingDialog(true);
		list.pause().resume();
		host.settle();
		dialog(title).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // already rated
		host.settle();
		assertFalse(AppPreferences.isDisplayRatingDialog());
		assertTrue(AppPreferences.hasBeenRated());
	}
}
