/*
 * Opens the preferences activity as the podcast list's menu does, changes settings through the
 * real preference UI, and checks both the stored values read back through AppPreferences and their
 * effects. Those effects are scheduled alarms, notification priority and buttons, activity
 * restarts, the default locale, the download folder, and the language filter sent to directory
 * calls. The helpers click, choose and managedDialog act the way Android would and then idle the
 * main looper, so dialogs and change listeners have run before anything is asserted. A typical
 * test calls openSettings, clicks a ListPreference to open its dialog, chooses an index, and
 * checks the result. Feed update and playback tests also use a local FeedServer, which they stop
 * themselves.
 */
package com.velbero.podcast.addict.v2;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.velbero.podcast.addict.v2.activity.EpisodeListActivity;
import com.velbero.podcast.addict.v2.activity.FileBrowserItem;
import com.velbero.podcast.addict.v2.activity.LanguageSelectionActivity;
import com.velbero.podcast.addict.v2.activity.PodcastListActivity;
import com.velbero.podcast.addict.v2.activity.PreferencesActivity;
import com.velbero.podcast.addict.v2.activity.StorageFolderBrowserActivity;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.service.player.PlayerTask;
import com.velbero.podcast.addict.v2.util.StorageHelper;
import com.velbero.podcast.addict.v2.util.WebServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screens and what their changes do, and the languages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshProcessApplication.class)
public class SettingsTest {

	/** Clicks a preference's row as the list does. */
	static Preference click(PreferenceActivity activity, String key) {
		// The key must exist in the shown hierarchy; otherwise findPreference returns null and the
		// next line throws.
		Preference preference = activity.findPreference(key);
		// This goes through the same path as a row tap: a CheckBoxPreference flips, a
		// ListPreference opens its choice dialog, and a PreferenceScreen opens as a dialog.
		preference.performClick(activity.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
		return preference;
	}

	/** Picks the item at index in the list dialog just opened (a ListPreference's choices). */
	static void choose(int index) {
		// The index is zero-based among the entries. For example, choose(2) on the concurrent
		// update count selects the third entry, which the summary then shows as "- 3".
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The managed dialog the activity just asked for with showDialog(dialogId). Robolectric's showDialog asks
	 * only onCreateDialog(int); Android asks onCreateDialog(int, Bundle), which these screens implement,
	 * so the dialog is built and shown here as Android's showDialog does.
	 */
	static Dialog managedDialog(Activity activity, int dialogId) {
		ClassParameter<Integer> id = ClassParameter.from(int.class, dialogId);
		Dialog dialog = ReflectionHelpers.callInstanceMethod(activity, "onCreateDialog", id, ClassParameter.from(Bundle.class, null));
		// Android calls onPrepareDialog before each show, so it is called here as well. A null
		// Bundle stands for a showDialog call without arguments.
		ReflectionHelpers.callInstanceMethod(activity, "onPrepareDialog", id, ClassParameter.from(Dialog.class, dialog), ClassParameter.from(Bundle.class, null));
		dialog.show();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	static List<String> texts(Dialog dialog) {
		return StartApp.texts(dialog.getWindow().getDecorView());
	}

	/** The settings as the podcast list's menu opens them, with their controller. */
	static ActivityController<PreferencesActivity> openSettings(Host host) throws Exception {
		// The menu item's intent is used rather than a freshly built one, so the test covers the
		// path a user takes.
		PodcastListActivity list = (PodcastListActivity) host.launch();
		shadowOf(list).clickMenuItem(R.id.settings);
		Intent intent = shadowOf(list).getNextStartedActivity();
		// setup() runs the activity through create, start, resume and visible before the screen is
		// used.
		ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class, intent).setup();
		host.settle();
		return controller;
	}

	@Test
	public void everyScreenOpensWithItsSummariesAndSavesChanges() throws Exception {
		Host host = new Host();
		PreferencesActivity settings = openSettings(host).get();
		PreferenceScreen root = settings.getPreferenceScreen();
		for (int i = 0; i < root.getPreferenceCount(); i++) {
			// The cast assumes every top-level entry of the root is a nested screen.
			PreferenceScreen screen = (PreferenceScreen) root.getPreference(i);
			screen.performClick(root);
			host.settle();
			Preference first = screen.getPreference(0);
			// When a screen starts with a category, its first real preference sits inside that
			// category.
			if (first instanceof PreferenceCategory) {
				first = ((PreferenceGroup) first).getPreference(0);
			}
			// A nested screen is shown as its own dialog, so its texts are read from that dialog's
			// window.
			List<String> shown = texts(screen.getDialog());
			assertTrue(screen.getKey() + shown, shown.contains(String.valueOf(first.getTitle())));
			if (first.getSummary() != null) {
				assertTrue(screen.getKey() + shown, shown.contains(String.valueOf(first.getSummary())));
			}
			// Each screen is dismissed before the next one opens.
			screen.getDialog().dismiss();
		}
		// Expected defaults: Black theme and one podcast updated at a time.
		assertEquals("Theme - Black", String.valueOf(settings.findPreference("pref_Theme").getSummary()));
		assertEquals("Number of podcasts updated at the same time - 1", String.valueOf(settings.findPreference("pref_updateConcurrentThreadNumber").getSummary()));

		click(settings, "pref_updateConcurrentThreadNumber");
		// Index 2 gives 3 concurrent updates, shown in the summary and returned by AppPreferences.
		choose(2);
		// The per-podcast custom sort starts off, so one click turns it on.
		click(settings, "pref_customSortPerPodcast");
		assertEquals("Number of podcasts updated at the same time - 3", String.valueOf(settings.findPreference("pref_updateConcurrentThreadNumber").getSummary()));
		assertEquals(3, AppPreferences.getUpdateConcurrentThreadNumber());
		assertTrue(AppPreferences.isCustomSortPerPodcast());
	}

	@Test
	public void updateScheduleSetsTheAlarm() throws Exception {
		Host host = new Host();
		ActivityController<PreferencesActivity> controller = openSettings(host);
		PreferencesActivity settings = controller.get();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) settings.getSystemService(Context.ALARM_SERVICE));
		click(settings, "pref_isFeedAutoUpdateEnabled");
		// The parent screen's summary reports auto update as enabled once the checkbox is on.
		assertEquals(settings.getString(R.string.enabled), String.valueOf(settings.findPreference("pref_AutoUpdateScreen").getSummary()));
		click(settings, "pref_isFeedAutoUpdateSpecificTimeEnabled");
		// The screen asks for a managed dialog with id 15, which must be a TimePickerDialog;
		// otherwise the cast fails.
		TimePickerDialog picker = (TimePickerDialog) managedDialog(settings, 15);
		picker.updateTime(6, 30);
		picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		host.settle();
		assertTrue(String.valueOf(settings.findPreference("pref_refreshTime").getTitle()).contains("6:30"));
		// The alarm is checked only after pause and stop.
		controller.pause().stop();

		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// The update repeats daily: 24 × 3600000 = 86400000 ms.
		assertEquals(24 * 3600000L, alarm.interval);
		Calendar at = Calendar.getInstance();
		at.set(Calendar.HOUR_OF_DAY, 6);
		at.set(Calendar.MINUTE, 30);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		// The first trigger is today at 6:30:00.000 if that is still ahead, and otherwise the same
		// time one interval later. For example, at 08:00 the expected trigger is today's 6:30 plus
		// 86400000 ms.
		assertEquals(at.getTimeInMillis() + (at.getTimeInMillis() < System.currentTimeMillis() ? alarm.interval : 0), alarm.triggerAtTime);
		// The alarm's PendingIntent carries "isAutoUpdate" so the receiver can tell a scheduled
		// update apart.
		assertTrue(shadowOf(alarm.operation).getSavedIntent().getBooleanExtra("isAutoUpdate", false));

		// switched off again, the alarm goes
		controller = openSettings(host);
		click(controller.get(), "pref_isFeedAutoUpdateEnabled");
		controller.pause().stop();
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void wifiOnlyUpdateWaitsForWifiAndThePriorityGoesOnTheUpdateNotification() throws Exception {
		FeedServer server = new FeedServer();
		// The first feed holds only ITEM1, so the podcast starts with one episode.
		server.put("/feed.xml", SubscribeTest.feed(server, SubscribeTest.ITEM1), "application/rss+xml");
		Host host = new Host();
		Podcast podcast = SubscribeTest.subscribe(host, server.url("/feed.xml"), 1);
		ActivityController<PreferencesActivity> controller = openSettings(host);
		click(controller.get(), "pref_wifiOnlyUpdate");
		click(controller.get(), "pref_appNotificationPriority");
		// Index 2 selects High, the same priority later checked on notification 1001.
		choose(2);
		assertEquals("Priority of the update and download notifications - High", String.valueOf(controller.get().findPreference("pref_appNotificationPriority").getSummary()));
		controller.pause().stop();
		host.settle();

		// The feed now offers ITEM2 too, so a successful update brings the count to 2.
		server.put("/feed.xml", SubscribeTest.feed(server, SubscribeTest.ITEM2 + SubscribeTest.ITEM1), "application/rss+xml");
		PodcastListActivity list = SubscribeTest.podcastList(host);
		shadowOf(list).clickMenuItem(R.id.updateFeeds);
		host.settle();
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(list.getString(R.string.wifiUpdateOnly)));
		// Only the subscribe has fetched the feed; the refused update made no request to the
		// server.
		assertEquals(1, server.count("/feed.xml"));

		ConnectivityManager connectivity = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes the active network a connected Wi-Fi, which is what the wifi-only setting waits
		// for.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(list).clickMenuItem(R.id.updateFeeds);
		PodcastDatabase db = PodcastAddictApplication.getInstance().getDatabase();
		// The update runs off the main thread, so the test waits up to 15000 ms for both the new
		// episode and an idle list.
		host.waitFor(() -> db.getEpisodesOfPodcast(podcast.getKey()).size() == 2 && !list.isBusy(), 15000);
		NotificationManager notifications = (NotificationManager) list.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(NotificationCompat.PRIORITY_HIGH, shadowOf(notifications).getNotification(1001).priority);
		// This test owns its server and stops it itself.
		server.stop();
	}

	@Test
	public void downloadFolderChosenInTheBrowserBecomesTheStorage() throws Exception {
		Host host = new Host();
		ActivityController<PreferencesActivity> controller = openSettings(host);
		File chosen = new File(AppPreferences.getDownloadFolder(), "Podcasts elsewhere");
		// mkdirs returns true only when it creates the folder, so it must not exist beforehand.
		assertTrue(chosen.mkdirs());
		click(controller.get(), "pref_downloadFolder");
		Intent intent = shadowOf(controller.get()).getNextStartedActivity();
		StorageFolderBrowserActivity browser = host.start(StorageFolderBrowserActivity.class, intent);
		ListView folders = (ListView) browser.findViewById(R.id.list);
		// Scans the browser's items by name and clicks every row whose name matches the new
		// folder.
		for (int i = 0; i < folders.getAdapter().getCount(); i++) {
			if (chosen.getName().equals(((FileBrowserItem) folders.getAdapter().getItem(i)).getName())) {
				shadowOf(folders).performItemClick(i);
			}
		}
		browser.findViewById(R.id.okButton).performClick();
		host.settle();
		// The folder change is confirmed in a dialog before it takes effect.
		SubscribeTest.clickPositive(host);
		assertEquals(chosen.getPath(), AppPreferences.getDownloadFolder());
		assertTrue(StorageHelper.getPodcastFolder().startsWith(chosen.getPath()));
		assertTrue(browser.isFinishing());

		// The summary is checked after a pause and resume of the settings screen.
		controller.pause().resume();
		assertTrue(String.valueOf(controller.get().findPreference("pref_downloadFolder").getSummary()).endsWith(StorageHelper.getPodcastFolder()));
	}

	@Test
	public void themeRestartsTheListInItAndTheDisplayModeLaysItOut() throws Exception {
		Host host = new Host();
		ActivityController<PreferencesActivity> controller = openSettings(host);
		click(controller.get(), "pref_podcastDisplayMode");
		// Index 0 is the List layout, which is why the restarted list holds a ListView.
		choose(0);
		assertEquals("Layout of the podcast list - List", String.valueOf(controller.get().findPreference("pref_podcastDisplayMode").getSummary()));
		click(controller.get(), "pref_Theme");
		// Index 3 is the Light theme.
		choose(3);
		assertEquals("Theme - Light", String.valueOf(controller.get().findPreference("pref_Theme").getSummary()));
		Intent restart = shadowOf(controller.get()).getNextStartedActivity();
		// The flags must be exactly new task plus clear task, so the app restarts in a fresh task
		// under the new theme.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
		// The activity named by the restart intent is started, so the check applies to what the
		// settings actually asked for.
		PodcastListActivity list = (PodcastListActivity) host.start(Class.forName(restart.getComponent().getClassName()).asSubclass(Activity.class), restart);
		assertEquals(R.style.Theme_PodcastAddict_Light, list.getThemeResId());
		assertTrue(list.findViewById(android.R.id.list) instanceof ListView);
	}

	@Test
	public void trashPeriodSchedulesTheTrashCleanupAndDisablingCancelsIt() throws Exception {
		Host host = new Host();
		ActivityController<PreferencesActivity> controller = openSettings(host);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) controller.get().getSystemService(Context.ALARM_SERVICE));
		click(controller.get(), "pref_trashPeriod");
		// Index 2 keeps trashed items for 24 hours, and the cleanup alarm then repeats hourly.
		choose(2);
		assertEquals(24 * 3600000L, AppPreferences.getTrashPeriod());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(3600000L, alarm.interval);
		assertTrue(shadowOf(alarm.operation).getSavedIntent().getBooleanExtra("cleanTrash", false));
		click(controller.get(), "pref_trashPeriod");
		// Index 0 disables the trash period, and the cleanup alarm must be removed.
		choose(0);
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void appLanguageSwitchesTheLocaleAndTheRestartExitsTheApp() throws Exception {
		// Changing the language sets the JVM default locale, which is restored in finally so later
		// tests keep theirs.
		Locale before = Locale.getDefault();
		try {
			Host host = new Host();
			ActivityController<PreferencesActivity> controller = openSettings(host);
			click(controller.get(), "pref_appLocaleSelection");
			// Index 2 selects French, and both the default locale and the application's
			// configuration follow.
			choose(2);
			assertEquals("fr", Locale.getDefault().getLanguage());
			assertEquals("fr", PodcastAddictApplication.getInstance().getResources().getConfiguration().locale.getLanguage());
			AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(texts(warning).contains(controller.get().getString(R.string.appLocaleRestartRequired)));
			warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			host.settle();
			// Confirming the restart warning closes the settings screen.
			assertTrue(controller.get().isFinishing());
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void languagesChosenInTheSelectionAreTheOnesTheDirectoryCallsSend() throws Exception {
		Host host = new Host();
		PreferencesActivity settings = openSettings(host).get();
		click(settings, "pref_displayLanguageSelectionActivity");
		ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
		LanguageSelectionActivity languages = host.start(LanguageSelectionActivity.class, request.intent);
		ListView list = (ListView) languages.findViewById(R.id.list);
		// An empty filter means no language has been chosen yet.
		assertEquals("", WebServices.buildLanguagesFilter(false));
		// German is clicked twice, so it ends unchecked and only French stays selected.
		for (String language : new String[] {"French", "German", "German"}) {
			View row = row(list, language);
			list.performItemClick(row, list.getPositionForView(row), 0);
		}
		assertTrue(((CheckBox) row(list, "French").findViewById(R.id.checkBox)).isChecked());
		assertFalse(((CheckBox) row(list, "German").findViewById(R.id.checkBox)).isChecked());
		languages.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(languages).getResultCode());
		// The filter is URL-encoded; decoded it is the quoted code 'fr'.
		assertEquals("'fr'", Uri.decode(WebServices.buildLanguagesFilter(false)));
		// kept in the database for the next start
		assertEquals(Collections.singletonMap("French", "fr"), PodcastAddictApplication.getInstance().getLanguageCodes(true));
	}

	/** The row of a list showing the text, scrolled into view. */
	static View row(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(list.getAdapter().getItem(i))) {
				// Selecting the position scrolls it into view, because a ListView only has child
				// views for visible rows.
				list.setSelection(i);
				shadowOf(Looper.getMainLooper()).idle();
				// Child views are counted from the first visible position, so the adapter index is
				// shifted by it.
				return list.getChildAt(i - list.getFirstVisiblePosition());
			}
		}
		// The missing text is named in the failure.
		throw new AssertionError(text);
	}

	/** Subscribes to the server's /feed.xml and opens the podcast's episodes from the podcast list. */
	static EpisodeListActivity episodeList(Host host, FeedServer server) throws Exception {
		SubscribeTest.subscribe(host, server.url("/feed.xml"), 1);
		// The server is stopped right after the subscribe; the steps that follow read only the
		// database.
		server.stop();
		PodcastListActivity list = SubscribeTest.podcastList(host);
		// Clicking the first row of the podcast list opens its episodes.
		shadowOf((AbsListView) list.findViewById(android.R.id.list)).performItemClick(0);
		return host.start(EpisodeListActivity.class, shadowOf(list).getNextStartedActivity());
	}

	/** Plays the first episode of the list from its context menu, the stream known to the media framework. */
	static void play(Host host, EpisodeListActivity episodes) throws Exception {
		// The episode is looked up through the "podcastId" extra the episode list was started
		// with.
		Episode episode = PodcastAddictApplication.getInstance().getDatabase().getEpisodesOfPodcast(episodes.getIntent().getLongExtra("podcastId", -1)).get(0);
		// Registers a 600000 ms stream with no preparation delay, so the shadow player can prepare
		// and play this URL.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(episode.getDownloadUrl()), new ShadowMediaPlayer.MediaInfo(600000, 0));
		SubscribeTest.contextMenu(host, (AbsListView) episodes.findViewById(android.R.id.list), 0, R.id.playEpisode);
		// Playback starts on another path, so the test waits up to 10000 ms for the player to
		// exist and play.
		host.waitFor(() -> PlayerTask.getInstance() != null && PlayerTask.getInstance().isPlaying(), 10000);
	}

	@Test
	public void playerNotificationTakesItsPriorityAndButtonsFromTheSettings() throws Exception {
		FeedServer server = new FeedServer();
		server.put("/feed.xml", SubscribeTest.feed(server, SubscribeTest.ITEM2), "application/rss+xml");
		Host host = new Host();
		ActivityController<PreferencesActivity> controller = openSettings(host);
		click(controller.get(), "pref_playerNotificationPriority");
		// High priority is chosen before playback starts, so the first player notification already
		// carries it.
		choose(2);
		play(host, episodeList(host, server));
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(NotificationCompat.PRIORITY_HIGH, shadowOf(notifications).getNotification(1000001).priority);
		// By default the rewind button is hidden.
		assertEquals(View.GONE, notificationButton(notifications, R.id.jumpBackwardAction));
		click(controller.get(), "pref_playerStandardNotificationRewind");
		click(controller.get(), "pref_playerStandardNotificationStop");
		// The notification is reposted with a delay, so the main looper is run 300 ms ahead before
		// the buttons are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(View.VISIBLE, notificationButton(notifications, R.id.jumpBackwardAction));
		assertEquals(View.GONE, notificationButton(notifications, R.id.stopAction));
	}

	/** The visibility of a button of the player's notification as posted last. */
	static int notificationButton(NotificationManager notifications, int id) {
		Notification player = shadowOf(notifications).getNotification(1000001);
		// Inflates the latest posted player notification each time, so a repost is seen.
		return player.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication())).findViewById(id).getVisibility();
	}

	@Test
	public void pageExtraAndNetworkUsageOpenTheirScreens() throws Exception {
		Host host = new Host();
		host.launch();
		// as the player's settings item asks for them
		Intent player = new Intent(RuntimeEnvironment.getApplication(), PreferencesActivity.class).putExtra("page", "pref_player");
		assertEquals("pref_player", host.start(PreferencesActivity.class, player).getPreferenceScreen().getKey());
		// as the system's data usage screen asks for them
		Intent network = new Intent(Intent.ACTION_MANAGE_NETWORK_USAGE).setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The manifest must route the system's data-usage intent to the settings activity.
		assertEquals(PreferencesActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(network, 0).activityInfo.name);
		assertEquals("pref_network", host.start(PreferencesActivity.class, network).getPreferenceScreen().getKey());
	}
}
