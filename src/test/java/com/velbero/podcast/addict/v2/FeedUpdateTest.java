/*
 * Robolectric tests of fetching feeds again after subscribing, all against a loopback FeedServer.
 * putFeed publishes numbered feed versions with matching ETag and Last-Modified headers, so a
 * repeated fetch can be answered with 304. The tests check updating from the menu and the
 * new-episode notification, a drawer refresh sending conditional headers, cancelling an update
 * while the server holds answers back, and context-menu refreshes of podcast metadata and of
 * episodes. They also check the daily alarm set from settings and after boot, and the broadcasts
 * that start an update. Background work is awaited by polling the database, the list's busy state,
 * server request counts or toasts.
 */
package com.velbero.podcast.addict.v2;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.AbsListView;

import com.sun.net.httpserver.HttpExchange;
import com.velbero.podcast.addict.v2.activity.PodcastListActivity;
import com.velbero.podcast.addict.v2.activity.PreferencesActivity;
import com.velbero.podcast.addict.v2.activity.RegisteredPodcastActivity;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.Podcast;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Updating all podcasts, refreshing one, and the automatic updates. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshProcessApplication.class)
public class FeedUpdateTest {

	/**
	 * An extra item for later feed versions. The enclosure points at BASE/ep3.mp3.
	 */
	static final String ITEM3 = "<item><title>Third</title><pubDate>Wed, 03 Jan 2024 10:00:00 GMT</pubDate><guid>ep-3</guid>"
			+ "<enclosure url=\"BASE/ep3.mp3\" type=\"audio/mpeg\" length=\"1\"/></item>";
	/**
	 * Last-Modified of version v1. Later versions change only the day.
	 */
	static final String MODIFIED = "Mon, 01 Jan 2024 10:00:00 GMT";

	/**
	 * Each test instance has its own server, stopped in stop().
	 */
	final FeedServer server;
	final PodcastDatabase db = PodcastAddictApplication.getInstance().getDatabase();
	final Context app = PodcastAddictApplication.getInstance();

	/**
	 * Subscriptions see version v1, with Second and First, and /art.png is served as artwork.
	 */
	public FeedUpdateTest() throws Exception {
		server = new FeedServer();
		putFeed(SubscribeTest.ITEM2 + SubscribeTest.ITEM1, "v1");
		server.put("/art.png", SubscribeTest.PNG, "image/png", null, null);
	}

	/** Serves the feed as version v1, v2... with that ETag and a Last-Modified date of day 1, 2... */
	void putFeed(String items, String version) throws Exception {
		// Digits after the leading v become the day. v1 keeps 01 Jan, so it equals MODIFIED, and
		// v2 gives 02 Jan. Only v1 to v9 give a two-digit day.
		String modified = MODIFIED.replace("01 Jan", "0" + version.substring(1) + " Jan");
		// The ETag is the version in quotes, for example "v1", and it is matched exactly against
		// If-None-Match.
		server.put("/feed.xml", SubscribeTest.feed(server, items).getBytes("UTF-8"), "application/rss+xml", "\"" + version + "\"", modified);
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Sorts in place and returns the same list, so the checks do not depend on the database's
	 * episode order.
	 */
	static List<String> sorted(List<String> list) {
		java.util.Collections.sort(list);
		return list;
	}

	/**
	 * Titles in the order the database returns them for that podcast.
	 */
	List<String> titles(long podcastId) {
		List<String> titles = new ArrayList<String>();
		for (Episode episode : db.getEpisodesOfPodcast(podcastId)) {
			titles.add(episode.getTitle());
		}
		return titles;
	}

	@Test
	public void updateFromTheMenuStoresTheNewEpisodeAndNotifiesUntilDismissed() throws Exception {
		Host host = new Host();
		host.launch();
		final Podcast podcast = SubscribeTest.subscribe(host, server.url("/feed.xml"), 2);
		// the new item's date is written with a two-digit year, as some feeds do
		putFeed(ITEM3.replace("Jan 2024", "Jan 24") + SubscribeTest.ITEM2 + SubscribeTest.ITEM1, "v2");
		// Taken before the update, so the podcast's last update time can be checked to have moved
		// forward.
		long before = System.currentTimeMillis();
		final PodcastListActivity list = SubscribeTest.podcastList(host);
		shadowOf(list).clickMenuItem(R.id.updateFeeds);
		// The update is asynchronous. The test waits until the third episode is stored and the
		// list is no longer busy, for up to 15 seconds.
		host.waitFor(() -> titles(podcast.getKey()).size() == 3 && !list.isBusy(), 15000);
		assertEquals(Arrays.asList("First", "Second", "Third"), sorted(titles(podcast.getKey())));
		for (Episode episode : db.getEpisodesOfPodcast(podcast.getKey())) {
			if ("Third".equals(episode.getTitle())) {
				// The stored publication time of Third, whose date in the feed uses a two-digit
				// year.
				assertEquals(1704276000000L, episode.getPubDate());
			}
		}
		assertTrue(db.getPodcastById(podcast.getKey()).getLastUpdateTime() >= before);
		// A single row, showing 3 and the podcast name.
		assertEquals(Arrays.asList(Arrays.asList("3", "Loopback Radio")), SubscribeTest.rows((AbsListView) list.findViewById(android.R.id.list)));

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 1001 reports the new episodes.
		Notification notification = shadowOf(notifications).getNotification(1001);
		assertEquals("3 new episodes", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Dismissing the notification sends its delete intent, which clears the new flag of every
		// subscribed episode.
		notification.deleteIntent.send();
		host.waitFor(() -> db.countNewEpisodesOfSubscribed() == 0, 5000);
	}

	@Test
	public void drawerRefreshSendsTheConditionalGetAndAnUnchangedFeedAddsNothing() throws Exception {
		Host host = new Host();
		host.launch();
		final Podcast podcast = SubscribeTest.subscribe(host, server.url("/feed.xml"), 2);
		final PodcastListActivity list = SubscribeTest.podcastList(host);
		((DrawerLayout) list.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
		host.settle();
		// Subscribing made fetch 1, so the two refreshes are fetches 2 and 3. Each loop waits for
		// its own count before clicking again.
		for (int fetches = 2; fetches <= 3; fetches++) {
			final int count = fetches;
			list.findViewById(R.id.refreshButton).performClick();
			host.waitFor(() -> server.count("/feed.xml") == count && !list.isBusy(), 15000);
		}
		HttpExchange last = server.requests.get(server.requests.size() - 1);
		// The last refresh sends v1's stored ETag and Last-Modified. Both match, so the server
		// answers 304 and no episodes are added.
		assertEquals("\"v1\"", last.getRequestHeaders().getFirst("If-None-Match"));
		assertEquals(MODIFIED, last.getRequestHeaders().getFirst("If-Modified-Since"));
		assertEquals(304, last.getResponseCode());
		assertEquals(Arrays.asList("First", "Second"), sorted(titles(podcast.getKey())));
	}

	@Test
	public void cancelStopsARunningUpdate() throws Exception {
		server.put("/other.xml", SubscribeTest.feed(server, SubscribeTest.ITEM1), "application/rss+xml");
		Host host = new Host();
		host.launch();
		SubscribeTest.subscribe(host, server.url("/feed.xml"), 2);
		SubscribeTest.subscribe(host, server.url("/other.xml"), 1);
		// Each answer is held back for one second, which keeps the update running long enough to
		// cancel it.
		server.delayMillis = 1000;
		final PodcastListActivity list = SubscribeTest.podcastList(host);
		shadowOf(list).clickMenuItem(R.id.updateFeeds);
		// Fetch 2 of /feed.xml means the update has started on the first podcast.
		host.waitFor(() -> list.isBusy() && server.count("/feed.xml") == 2, 10000);
		// Picking update again while busy asks for confirmation, and the positive button cancels.
		shadowOf(list).clickMenuItem(R.id.updateFeeds);
		SubscribeTest.clickPositive(host);
		host.waitFor(() -> !list.isBusy(), 5000);
		assertEquals("Update cancelled", ShadowToast.getTextOfLatestToast());
		// Waits past two delays. /other.xml still has only the fetch from subscribing, so the
		// cancelled update never reached it.
		Thread.sleep(2500);
		assertEquals(1, server.count("/other.xml"));
	}

	@Test
	public void refreshFromTheSubscriptionsContextMenuUpdatesDescriptionMetadataAndArtwork() throws Exception {
		Host host = new Host();
		host.launch();
		final Podcast podcast = SubscribeTest.subscribe(host, server.url("/feed.xml"), 2);
		server.put("/art2.png", SubscribeTest.PNG, "image/png", null, null);
		// Changes the description, the itunes:author and the artwork path, and drops First, so a
		// metadata refresh can be seen in each field.
		server.put("/feed.xml", SubscribeTest.feed(server, ITEM3 + SubscribeTest.ITEM2).replace("All about loops", "Loops, revisited")
				.replace("<itunes:author>Ann", "<itunes:author>Bob").replace("/art.png", "/art2.png"), "application/rss+xml");
		RegisteredPodcastActivity subscriptions = host.start(RegisteredPodcastActivity.class, new Intent());
		// The description refresh on the first subscription reloads podcast metadata and finishes
		// with a toast naming the podcast.
		SubscribeTest.contextMenu(host, (AbsListView) subscriptions.findViewById(android.R.id.list), 0, R.id.refreshPodcastDescription);
		host.waitFor(() -> "'Loopback Radio' updated".equals(ShadowToast.getTextOfLatestToast()), 10000);
		Podcast stored = db.getPodcastById(podcast.getKey());
		assertEquals("Loops, revisited", stored.getDescription());
		assertEquals("Bob", stored.getAuthor());
		// The podcast's thumbnail is now the bitmap stored under the new artwork URL, and it is
		// enabled.
		assertEquals(server.url("/art2.png"), db.getBitmapById(stored.getThumbnailId()).getName());
		assertTrue(db.getBitmapById(stored.getThumbnailId()).isEnabled());

		// the podcast list's context menu refreshes the episodes of that podcast
		PodcastListActivity list = SubscribeTest.podcastList(host);
		// This refresh fetches episodes, so Third from the changed feed shows up.
		SubscribeTest.contextMenu(host, (AbsListView) list.findViewById(android.R.id.list), 0, R.id.refreshPodcast);
		host.waitFor(() -> titles(podcast.getKey()).contains("Third"), 10000);
	}

	@Test
	public void theScheduleFromSettingsAndTheBootBroadcastSetTheAlarmThatStartsAnUpdate() throws Exception {
		Host host = new Host();
		host.launch();
		final Podcast podcast = SubscribeTest.subscribe(host, server.url("/feed.xml"), 2);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ActivityController<PreferencesActivity> settings = Robolectric.buildActivity(PreferencesActivity.class).setup();
		((CheckBoxPreference) settings.get().findPreference("pref_isFeedAutoUpdateEnabled")).setChecked(true);
		settings.pause().stop();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// 1440 minutes, one day, as milliseconds.
		assertEquals(1440 * 60000L, alarm.getIntervalMs());

		// After the boot broadcast, exactly one alarm exists, so it is set again rather than added
		// a second time.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		host.settle();
		assertEquals(1, alarms.getScheduledAlarms().size());
		alarm = alarms.getNextScheduledAlarm();
		// The first trigger is almost a full interval ahead, so boot does not start an update at
		// once.
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 1439 * 60000L);

		putFeed(ITEM3 + SubscribeTest.ITEM2 + SubscribeTest.ITEM1, "v2");
		// Sends the alarm's PendingIntent directly, as if it went off, which runs an update that
		// finds Third.
		alarm.operation.send();
		final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// String.valueOf turns a missing text into "null", so the wait just keeps polling instead
		// of throwing.
		host.waitFor(() -> "3 new episodes".equals(String.valueOf(shadowOf(notifications).getNotification(1001).extras.getCharSequence(Notification.EXTRA_TEXT))), 10000);
		// Version v3 adds Fourth with its own guid ep-4, ahead of Third.
		putFeed(ITEM3.replace("Third", "Fourth").replace("ep-3", "ep-4") + ITEM3 + SubscribeTest.ITEM2 + SubscribeTest.ITEM1, "v3");
		// The update action broadcast alone starts another update, which stores Fourth.
		app.sendBroadcast(new Intent("com.bambuna.podcastaddict.service.update").setPackage(app.getPackageName()));
		host.waitFor(() -> titles(podcast.getKey()).size() == 4, 10000);
	}
}
