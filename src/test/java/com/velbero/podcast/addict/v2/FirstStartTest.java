/*
 * Tests for the podcast list screen in a fresh application: what each drawer row, button and menu
 * item leads to, the first-start task and help, the upgrade migrations with their changelog, and
 * the schedule of the rating and ad-reminder dialogs. outcome sums up an action as started
 * component or intent, toast and open dialog texts, joined by "|", then starts that screen to
 * append its title and clears the toasts and dialogs so the next action starts clean. leadsTo
 * matches that string against an expectation. AppPreferences values carry over between host.launch
 * calls within a test, which the launch-again checks rely on.
 */
package com.velbero.podcast.addict.v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.velbero.podcast.addict.v2.activity.DownloadManagerActivity;
import com.velbero.podcast.addict.v2.activity.FilteredEpisodeListActivity;
import com.velbero.podcast.addict.v2.activity.NewPodcastsActivity;
import com.velbero.podcast.addict.v2.activity.PlayListActivity;
import com.velbero.podcast.addict.v2.activity.PodcastListActivity;
import com.velbero.podcast.addict.v2.activity.PreferencesActivity;
import com.velbero.podcast.addict.v2.activity.RegisteredPodcastActivity;
import com.velbero.podcast.addict.v2.activity.TrashActivity;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first start and what the podcast list screen leads to: drawer rows and buttons, the list's menu,
 * the first-start task, and the changelog, rating and ad-reminder dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshProcessApplication.class)
public class FirstStartTest {

	/**
	 * One Host per test instance, made in the constructor so that every test starts from it.
	 */
	private final Host host;

	public FirstStartTest() throws Exception {
		host = new Host();
	}

	/** Launches the list screen and lets its start task finish, closing the dialogs it left open. */
	private PodcastListActivity launch() throws Exception {
		// The start task's dialogs are passed to outcome, which closes them and clears what they
		// left.
		PodcastListActivity activity = SubscribeTest.startTaskEnded(host, (PodcastListActivity) host.launch());
		outcome(activity);
		return activity;
	}

	/** What the last action led to: the started screen (or intent), the toast, the dialog shown; resets them. */
	private String outcome(Activity activity) throws Exception {
		host.settle();
		Intent started = shadowOf(activity).getNextStartedActivity();
		// With no screen started and a toast, this gives "|No episode to play|"; with a screen
		// started and no toast, the class name followed by "|null|".
		String result = (started == null ? "" : started.getComponent() != null ? started.getComponent().getClassName() : started.getAction() + " " + started.getData())
				+ "|" + ShadowToast.getTextOfLatestToast() + "|";
		// Texts of each showing dialog are added as a list, such as "[Warning, ...]", and the
		// dialog is then closed.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				result += StartApp.texts(dialog.getWindow().getDecorView());
				dialog.dismiss();
			}
		}
		// Cleared so that a toast of this action is not reported again for the next one.
		ShadowToast.reset();
		host.settle();
		if (started != null && started.getComponent() != null) {
			// the screen opens as the system would start it
			Activity screen = host.start(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started);
			// Adds its title after an empty dialog part, so a filter row gives
			// "...FilteredEpisodeListActivity|null||Latest episodes".
			result += "|" + screen.getTitle();
			// Anything the opened screen starts itself is dropped, so that the list screen's next
			// check does not see it.
			shadowOf(screen).getNextStartedActivity();
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				dialog.dismiss();
			}
		}
		return result;
	}

	/** An expectation starting with "|" names the toast with no screen started; others a part of the outcome. */
	private static boolean leadsTo(String outcome, String expected) {
		// An expectation such as "|null|" must match from the start, which also proves that no
		// screen was started; others only need to be contained.
		return expected.startsWith("|") ? outcome.startsWith(expected) : outcome.contains(expected);
	}

	@Test
	public void drawerRowsButtonsAndListMenuOpenWhatTheCodeOpens() throws Exception {
		final PodcastListActivity activity = launch();
		String[][] rows = {
				// row or button, what it leads to with an empty library
				{"podcasts", "|null|"},
				{"player", "|No episode to play|"},
				{"playList", PlayListActivity.class.getName()},
				{"downloadManager", DownloadManagerActivity.class.getName()},
				{"trash", TrashActivity.class.getName()},
				{"latestEpisodesFilter", FilteredEpisodeListActivity.class.getName() + "|null||Latest episodes"},
				{"downloadedEpisodesFilter", FilteredEpisodeListActivity.class.getName() + "|null||Downloaded episodes"},
				{"favoriteEpisodesFilter", FilteredEpisodeListActivity.class.getName() + "|null||Favorite episodes"},
				{"episodesToBeResumedFilter", FilteredEpisodeListActivity.class.getName() + "|null||Episodes to resume"},
				{"everyEpisodesFilter", FilteredEpisodeListActivity.class.getName() + "|null||All episodes"},
				{"searchLocalEpisode", "[Warning, " + activity.getString(R.string.episodeSearchEngineWarning)},
				{"refreshButton", "|"},
				{"addButton", NewPodcastsActivity.class.getName()},
				{"settingsButton", PreferencesActivity.class.getName()},
		};
		ViewGroup mainScreens = (ViewGroup) activity.findViewById(R.id.mainScreenList);
		ViewGroup filters = (ViewGroup) activity.findViewById(R.id.episodeFiltersList);
		assertEquals(5, mainScreens.getChildCount());
		assertEquals(6, filters.getChildCount());
		for (int i = 0; i < rows.length; i++) {
			// Rows 0 to 4 are the main screens, rows 5 to 10 the filters, and the rest are buttons
			// found by the id named in the table.
			View target = i < 5 ? mainScreens.getChildAt(i) : i < 11 ? filters.getChildAt(i - 5)
					: activity.findViewById(activity.getResources().getIdentifier(rows[i][0], "id", activity.getPackageName()));
			// For the drawer rows only, the shown title must be the string resource named like the
			// row.
			if (i < 11) {
				assertEquals(activity.getString(activity.getResources().getIdentifier(rows[i][0], "string", activity.getPackageName())),
						((TextView) target.findViewById(R.id.title)).getText().toString());
			}
			target.performClick();
			String outcome = outcome(activity);
			assertTrue(rows[i][0] + ": " + outcome, leadsTo(outcome, rows[i][1]));
		}

		Menu menu = shadowOf(activity).getOptionsMenu();
		String[][] items = {
				{"sort", "[" + activity.getString(R.string.orderBy)},
				{"markAllRead", "|" + activity.getString(R.string.noEpisodeMarkedRead) + "|"},
				{"updateComments", "|" + activity.getString(R.string.noNewComment) + "|"},
				{"markCommentsRead", "|" + activity.getString(R.string.noCommentMarkedRead) + "|"},
				{"registration", RegisteredPodcastActivity.class.getName()},
				{"settings", PreferencesActivity.class.getName()},
				{"iconHelp", "[" + activity.getString(R.string.help)},
				{"help", "[" + activity.getString(R.string.help)},
				{"pref_donate", Intent.ACTION_VIEW + " market://"},
				{"showHide", "|" + activity.getString(R.string.hideReadPodcasts) + "|"},
		};
		for (String[] item : items) {
			activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(activity.getResources().getIdentifier(item[0], "id", activity.getPackageName())));
			// some answers come from the service's thread
			host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null
					|| (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()), 10000);
			// outcome also closes what the item opened, so each item is checked from the same
			// state.
			String outcome = outcome(activity);
			assertTrue(item[0] + ": " + outcome, leadsTo(outcome, item[1]));
		}
		assertTrue(AppPreferences.isHideEmptyPodcasts());
		DisplayMode mode = AppPreferences.getPodcastDisplayMode();
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.displayMode));
		// The display mode moves to the next of the three values and wraps, for example from
		// ordinal 2 back to 0.
		assertEquals(DisplayMode.values()[(mode.ordinal() + 1) % 3], AppPreferences.getPodcastDisplayMode());
		boolean byTag = AppPreferences.isFilterPodcastsByTag();
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.categoryFiltering));
		// The category filter toggle flips the preference each time.
		assertEquals(!byTag, AppPreferences.isFilterPodcastsByTag());
		// Neither toggle starts a screen, shows a toast or opens a dialog.
		assertEquals("|null|", outcome(activity));
	}
	@Test
	public void firstStartRunsItsTaskShowsTheHelpOnceAndItsFirstMinuteLogsNoFault() throws Exception {
		// Only a fresh install runs the first-start task.
		assertTrue(AppPreferences.isNewInstall());
		final PodcastListActivity activity = (PodcastListActivity) host.launch();
		// Waits for the retained start state to report itself finished.
		host.waitFor(() -> activity.getRetainedState().isFinished(), 20000);
		assertFalse(AppPreferences.isNewInstall());
		FragmentManager fragments = activity.getSupportFragmentManager();
		// A new install shows the help, not the changelog.
		assertNull(fragments.findFragmentByTag("ChangelogDialogFragment"));
		DialogFragment help = (DialogFragment) fragments.findFragmentByTag("HelpDialogFragment");
		assertTrue(shadowOf(InfoScreensTest.webView(help.getDialog().getWindow().getDecorView())).getLastLoadedUrl().endsWith(activity.getString(R.string.help_main)));
		((AlertDialog) help.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
		// Closing the help is what clears the first-run flag.
		assertFalse(AppPreferences.isFirstRun());

		// the next start runs no task and shows no help
		PodcastListActivity again = (PodcastListActivity) host.launch();
		// A null retained state means that this start ran no task.
		assertNull(again.getRetainedState());
		assertNull(again.getSupportFragmentManager().findFragmentByTag("HelpDialogFragment"));

		// the start-up work of the first minute; only the unreachable directory server may be reported
		for (int second = 0; second < 60; second++) {
			// Moves the main looper on one second per step, so that work posted with delays runs
			// in order over the simulated minute.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			host.settle();
		}
		// Background threads run in real time, so a real pause lets them log before the check.
		Thread.sleep(3000);
		host.settle();
		// Any logged throwable other than a connection or host lookup failure fails the test and
		// names its tag and message.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertTrue(item.tag + ": " + item.msg, item.throwable == null
					|| item.throwable instanceof ConnectException || item.throwable instanceof UnknownHostException);
		}
	}

	@Test
	public void anUpgradeRunsTheMigrationsAndShowsTheNotesOfTheNewerVersions() throws Exception {
		launch();
		// Two earlier versions, one below and one above 404, to check which notes are shown.
		for (int previous : new int[] {70, 405}) {
			// the app starts again after an update from this version
			AppPreferences.setCurrentVersionCode(previous);
			// Rereading the preferences marks the app as upgraded from the version that was set.
			PodcastAddictApplication.getInstance().initPreferences(false);
			final PodcastListActivity activity = (PodcastListActivity) host.launch();
			host.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("ChangelogDialogFragment") != null, 20000);
			AlertDialog changelog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ChangelogDialogFragment")).getDialog();
			String notes = shadowOf(InfoScreensTest.webView(changelog.getWindow().getDecorView())).getLastLoadDataWithBaseURL().data;
			assertTrue(notes, notes.contains("<b>2.0</b> (2015-03-02)"));
			// The 1.9.8 notes appear only when the earlier version is below 404: for 70 they do,
			// for 405 they do not.
			assertEquals(notes, previous < 404, notes.contains("<b>1.9.8</b>"));
			changelog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			host.settle();
			// Confirming the changelog clears the new-version flag.
			assertFalse(AppPreferences.isNewVersion());
		}
		// migrations below 88, 198 and 394
		assertTrue(AppPreferences.isResetUserSubscriptions());
		assertFalse(AppPreferences.isAlwaysDisplayPlayerBar());
		assertTrue(AppPreferences.isPlayerShuffleModeFeatureEnabled());
		// with the notes read, the next start has neither task nor changelog
		PodcastListActivity later = (PodcastListActivity) host.launch();
		assertNull(later.getRetainedState());
		assertNull(later.getSupportFragmentManager().findFragmentByTag("ChangelogDialogFragment"));
	}

	@Test
	public void ratingAndAdReminderFollowTheirPeriods() throws Exception {
		// Reflection reaches the application's private handler so that its start-up checks can be
		// sent without waiting.
		Field field = PodcastAddictApplication.class.getDeclaredField("appHandler");
		field.setAccessible(true);
		Handler handler = (Handler) field.get(PodcastAddictApplication.getInstance());
		// Each check sets the install date relative to this original one, so the days never pile
		// up.
		long installDate = AppPreferences.getInstallDate();
		ConnectivityManager connectivity = (ConnectivityManager) PodcastAddictApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowConnectivityManager network = shadowOf(connectivity);
		// Kept so that the connection can be restored after a check run without a network.
		NetworkInfo connected = connectivity.getActiveNetworkInfo();
		// days since install, connected, rating raised, period count, reminder raised, rating shown, button pressed
		int[][] checks = {
				{13, 1, 1, 1, 0, 0, 0}, // the first start's task holds the rating back
				{13, 1, 1, 1, 0, 1, AlertDialog.BUTTON_NEUTRAL}, // "later"
				{19, 1, 0, 1, 1, 0, AlertDialog.BUTTON_NEGATIVE}, // same period; reminder after 14 days, "no thanks"
				{20, 0, 0, 1, 0, 0, 0}, // no network
				{20, 1, 1, 2, 0, 1, AlertDialog.BUTTON_NEGATIVE}, // second period; "already rated"
				{40, 1, 0, 2, 0, 0, 0},
		};
		for (int i = 0; i < checks.length; i++) {
			int[] check = checks[i];
			// Moves the install date back by the check's day count, for example 13 days.
			AppPreferences.setInstallDate(installDate - check[0] * DateUtils.DAY_IN_MILLIS);
			network.setActiveNetworkInfo(check[1] == 1 ? connected : null);
			// the application's start-up checks, as sent ten seconds after its start
			handler.sendEmptyMessage(6);
			handler.sendEmptyMessage(11);
			// Settle runs both queued messages before the preferences are read.
			host.settle();
			// The network is restored before the launch, so only the checks ran without it.
			network.setActiveNetworkInfo(connected);
			assertEquals("rating " + i, check[2] == 1, AppPreferences.isDisplayRatingDialog());
			// The period counter moves from 1 to 2 at day 20, and the check at day 40 leaves it at
			// 2.
			assertEquals("periods " + i, check[3], AppPreferences.getInstallDateChecks());
			assertEquals("reminder " + i, check[4] == 1, AppPreferences.isDisplayAdRemovalDialog());
			// the list screen shows the raised one, rating first; the first start's task holds the rating back
			final PodcastListActivity activity = (PodcastListActivity) host.launch();
			FragmentManager fragments = activity.getSupportFragmentManager();
			DialogFragment rating = (DialogFragment) fragments.findFragmentByTag("AppRatingDialogFragment");
			DialogFragment reminder = (DialogFragment) fragments.findFragmentByTag("AdSettingsDialogFragment");
			assertEquals("rating shown " + i, check[5] == 1, rating != null);
			// The reminder shows only when it is raised and the rating is not shown, because the
			// rating takes precedence.
			assertEquals("reminder shown " + i, check[4] == 1 && check[5] == 0, reminder != null);
			if (rating != null) {
				// The message puts the day count between its prefix and its suffix.
				assertTrue(StartApp.texts(rating.getDialog().getWindow().getDecorView()).contains(activity.getString(R.string.appRatingMessagePrefix) + " " + check[0] + " " + activity.getString(R.string.appRatingMessageSuffix)));
			}
			if (check[6] != 0) {
				((AlertDialog) (rating != null ? rating : reminder).getDialog()).getButton(check[6]).performClick();
				host.settle();
			}
			// The next check must not start while the start task is still running.
			host.waitFor(() -> activity.getRetainedState() == null || activity.getRetainedState().isFinished(), 20000);
			// Closes what is left open and clears toasts and started intents before the next
			// check.
			outcome(activity);
		}
		// The "already rated" answer and the reminder seen at day 19 leave these flags set for
		// good.
		assertTrue(AppPreferences.hasBeenRated());
		assertTrue(AppPreferences.hasAdRemovalDialogBeenDisplayed());
	}
}
