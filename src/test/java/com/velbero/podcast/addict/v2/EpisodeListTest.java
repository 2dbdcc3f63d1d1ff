/*
 * Robolectric tests of one podcast's episode list (order, display mode, hiding read episodes,
 * search, swipe to refresh, sort per podcast) and of the filtered lists opened from the podcast
 * list and from notifications. The static helpers tapPodcast, ids, titles, sortBy, swipe and
 * downloaded are shared with EpisodeActionsTest. Each test has its own FeedServer, filled in the
 * constructor with a three-item feed and stopped after the test; tests that need other content
 * replace "/feed.xml" or add a second feed before subscribing.
 */
package com.velbero.podcast.addict.v2;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.velbero.podcast.addict.v2.activity.EpisodeListActivity;
import com.velbero.podcast.addict.v2.activity.FilteredEpisodeListActivity;
import com.velbero.podcast.addict.v2.activity.NewDownloadsActivity;
import com.velbero.podcast.addict.v2.activity.NewEpisodesActivity;
import com.velbero.podcast.addict.v2.activity.PodcastListActivity;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.EpisodeHelper;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.util.StorageHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A podcast's episode list and the filtered episode lists. */
@RunWith(RobolectricTestRunner.class)
public class EpisodeListTest {

	/**
	 * The newest of the three items, lasting five seconds, with enclosure ep3.mp3. Other tests
	 * derive items from it by String.replace on "Alpha", "ep-3", "0:05" and the pubDate text, so
	 * those substrings must stay exactly as written.
	 */
	static final String ITEM3 = "<item><title>Alpha</title><pubDate>Wed, 03 Jan 2024 10:00:00 GMT</pubDate><guid>ep-3</guid>"
			+ "<description>A short third</description><itunes:duration>0:05</itunes:duration>"
			+ "<enclosure url=\"BASE/ep3.mp3\" type=\"audio/mpeg\" length=\"10\"/></item>";

	final FeedServer server;
	final PodcastDatabase db = PodcastAddictApplication.getInstance().getDatabase();

	public EpisodeListTest() throws Exception {
		server = new FeedServer();
		server.put("/feed.xml", SubscribeTest.feed(server, ITEM3 + SubscribeTest.ITEM2 + SubscribeTest.ITEM1), "application/rss+xml");
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Subscribes to the feed and taps the podcast in the podcast list: the intent that opens its episodes. */
	static Intent tapPodcast(Host host, FeedServer server, int episodes) throws Exception {
		host.launch();
		SubscribeTest.subscribe(host, server.url("/feed.xml"), episodes);
		PodcastListActivity list = SubscribeTest.podcastList(host);
		shadowOf((AbsListView) list.findViewById(android.R.id.list)).performItemClick(0);
		// The intent is returned without being started, so the caller can inspect it or start the
		// activity its own way.
		return shadowOf(list).getNextStartedActivity();
	}

	/** The ids of the podcast's episodes with these titles, in the order given. */
	static List<Long> ids(PodcastDatabase db, long podcastId, String... titles) {
		List<Long> ids = new ArrayList<Long>();
		for (String title : titles) {
			for (Episode episode : db.getEpisodesOfPodcast(podcastId)) {
				if (episode.getTitle().equals(title)) {
					ids.add(episode.getKey());
				}
			}
		}
		return ids;
	}

	/** The titles the list shows, in order. */
	static List<String> titles(android.app.Activity activity) {
		List<String> titles = new ArrayList<String>();
		for (List<String> row : SubscribeTest.rows((AbsListView) activity.findViewById(android.R.id.list))) {
			titles.add(row.get(0));
		}
		return titles;
	}

	/** Opens the sort dialog from the list's menu and picks an order. */
	static void sortBy(Host host, android.app.Activity activity, int option) throws Exception {
		// option is the id of a radio button inside the dialog's radioGroup; it is checked before
		// the positive button applies it.
		shadowOf(activity).clickMenuItem(R.id.sort);
		host.settle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((RadioGroup) dialog.findViewById(R.id.radioGroup)).check(option);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
	}

	/** Pulls the list down: the swipe's listener is told to refresh. */
	static void swipe(SwipeRefreshLayout layout) throws Exception {
		// The listener is read from the private mListener field by reflection and called directly,
		// with no drag gesture. If the field is not found, getDeclaredField throws
		// NoSuchFieldException.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
	}

	/** Gives the episodes a file in the podcast's folder and marks them downloaded, in this order, as the downloader does. */
	static void downloaded(Podcast podcast, Episode... episodes) throws Exception {
		PodcastDatabase db = PodcastAddictApplication.getInstance().getDatabase();
		List<Long> ids = new ArrayList<Long>();
		for (Episode episode : episodes) {
			String name = episode.getKey() + ".mp3";
			// Each file holds 100 zero bytes and is named after the episode key, e.g. "12.mp3" for
			// key 12.
			Files.write(StorageHelper.getPodcastFile(podcast.getSlug(), name).toPath(), new byte[100]);
			// The file name is stored before the status changes, so a downloaded episode always
			// points to its file.
			db.updateEpisodeLocalFileName(episode.getKey(), name);
			ids.add(episode.getKey());
		}
		// All ids go in one call, in argument order. The later test downloads Alpha then Second,
		// and the new downloads list shows them as Second, Alpha.
		EpisodeHelper.updateDownloadStatus(ids, DownloadStatus.DOWNLOADED);
	}

	@Test
	public void aTappedPodcastListsItsEpisodesSortedShownFilteredAndRefreshed() throws Exception {
		Host host = new Host();
		Intent open = tapPodcast(host, server, 3);
		long podcastId = db.getPodcastByFeedUrl(server.url("/feed.xml")).getKey();
		assertEquals(EpisodeListActivity.class.getName(), open.getComponent().getClassName());
		// A tagId of -2 comes with the tap from the podcast list.
		assertEquals(podcastId, open.getLongExtra("podcastId", -1));
		assertEquals(-2, open.getLongExtra("tagId", 0));
		// The activity is built directly, not through host.start, so the controller stays
		// available for newIntent in the search step.
		ActivityController<EpisodeListActivity> controller = Robolectric.buildActivity(EpisodeListActivity.class, open).setup();
		host.settle();
		final EpisodeListActivity activity = controller.get();
		assertEquals("Loopback Radio", activity.getTitle().toString());
		// The row's cells are title, description, formatted date and duration.
		assertEquals(Arrays.asList("Alpha", "A short third", "Jan 3, 2024", "0:05"), SubscribeTest.rows((AbsListView) activity.findViewById(android.R.id.list)).get(0));
		assertEquals(Arrays.asList("Alpha", "Second", "First"), titles(activity));

		sortBy(host, activity, R.id.sortByNameDesc);
		// By name descending: S, F, A.
		assertEquals(Arrays.asList("Second", "First", "Alpha"), titles(activity));
		sortBy(host, activity, R.id.sortByDurationDesc);
		// By duration descending, Alpha's five seconds come last.
		assertEquals(Arrays.asList("First", "Second", "Alpha"), titles(activity));

		// list, grid, large grid and back to the list, the same episodes in each
		String[] modes = { "GRID", "LARGE_GRID", "LIST" };
		// Each click moves to the next mode, LIST to GRID to LARGE_GRID and back to LIST. The mode
		// is used as the assertion message, and only LIST is backed by a ListView.
		for (String mode : modes) {
			shadowOf(activity).clickMenuItem(R.id.displayMode);
			host.settle();
			assertEquals(mode, AppPreferences.getEpisodeDisplayMode().name());
			assertEquals(mode, mode.equals("LIST"), activity.findViewById(android.R.id.list) instanceof ListView);
			assertEquals(mode, Arrays.asList("First", "Second", "Alpha"), titles(activity));
		}
		assertTrue(activity.findViewById(R.id.episodesListFragment).findViewById(android.R.id.list) instanceof ListView);

		// hide read episodes: "Second" marked read from its context menu
		SubscribeTest.contextMenu(host, (AbsListView) activity.findViewById(android.R.id.list), 1, R.id.markReadUnRead);
		long second = ids(db, podcastId, "Second").get(0);
		host.waitFor(() -> db.getEpisodeById(second).isSeen(), 5000);
		// The first click hides read episodes and the second, below, shows them again, so the
		// later steps see all three.
		shadowOf(activity).clickMenuItem(R.id.showHide);
		host.settle();
		assertEquals(Arrays.asList("First", "Alpha"), titles(activity));
		assertEquals(activity.getString(R.string.hideReadEpisodes), ShadowToast.getTextOfLatestToast());
		shadowOf(activity).clickMenuItem(R.id.showHide);
		host.settle();

		// the search dialog's query filters the list until it is cleared
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "first one"));
		host.settle();
		assertEquals(Arrays.asList("First"), titles(activity));
		assertEquals(Arrays.asList("Results for 'first one'", "Cancel"), StartApp.texts(activity.findViewById(R.id.searchResultLayout)));
		activity.findViewById(R.id.clearSearch).performClick();
		host.settle();
		assertEquals(3, titles(activity).size());

		// a swipe updates the podcast: its new episode shows up
		server.put("/feed.xml", SubscribeTest.feed(server, ITEM3.replace("Alpha", "Zeta").replace("ep-3", "ep-4").replace("0:05", "2:00:00") + ITEM3 + SubscribeTest.ITEM2 + SubscribeTest.ITEM1), "application/rss+xml");
		swipe((SwipeRefreshLayout) activity.findViewById(R.id.swipe_container));
		host.waitFor(() -> titles(activity).size() == 4, 15000);
		assertEquals(Arrays.asList("Zeta", "First", "Second", "Alpha"), titles(activity));
	}

	@Test
	public void withASortPerPodcastTheDialogSortsOnlyThatPodcast() throws Exception {
		// The preference is committed before any activity starts, so the list reads it on
		// creation.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("pref_customSortPerPodcast", true).commit();
		// A two-item feed titled "Other", subscribed to once the first podcast is open.
		server.put("/other.xml", SubscribeTest.feed(server, SubscribeTest.ITEM2 + SubscribeTest.ITEM1).replace("Loopback Radio", "Other"), "application/rss+xml");
		Host host = new Host();
		EpisodeListActivity activity = host.start(EpisodeListActivity.class, tapPodcast(host, server, 3));
		SubscribeTest.subscribe(host, server.url("/other.xml"), 2);
		sortBy(host, activity, R.id.sortByNameAsc);
		// By name ascending, Alpha comes first.
		assertEquals(Arrays.asList("Alpha", "First", "Second"), titles(activity));
		// the other podcast, picked in the action bar's list of the podcasts
		EpisodeListActivity again = host.start(EpisodeListActivity.class, activity.getIntent());
		// One navigation item per subscribed podcast.
		assertEquals(2, again.getSupportActionBar().getNavigationItemCount());
		again.getSupportActionBar().setSelectedNavigationItem(1);
		host.settle();
		assertEquals("Other", again.getTitle().toString());
		// Other keeps its own order, newest first, because the name order was set only on the
		// first podcast.
		assertEquals(Arrays.asList("Second", "First"), titles(again));
	}

	@Test
	public void eachFilteredListShowsTheEpisodesItsClauseSelectsInItsOrder() throws Exception {
		// An RFC 1123 date one hour before now, so the derived item counts as recent while the
		// 2024 items do not.
		String hourAgo = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC).minusHours(1));
		String recent = ITEM3.replace("Alpha", "Today").replace("ep-3", "ep-t").replace("Wed, 03 Jan 2024 10:00:00 GMT", hourAgo);
		server.put("/feed.xml", SubscribeTest.feed(server, recent + ITEM3 + SubscribeTest.ITEM2 + SubscribeTest.ITEM1), "application/rss+xml");
		Host host = new Host();
		host.launch();
		Podcast podcast = SubscribeTest.subscribe(host, server.url("/feed.xml"), 4);
		final Map<String, Episode> episodes = new HashMap<String, Episode>();
		// Each entry is reloaded by key, so the map holds fully loaded episodes.
		for (Episode episode : db.getEpisodesOfPodcast(podcast.getKey())) {
			episodes.put(episode.getTitle(), db.getEpisodeById(episode.getKey()));
		}
		Context app = RuntimeEnvironment.getApplication();
		// downloaded Alpha first, then Second; Today and First favorites; First half played; Second read
		downloaded(podcast, episodes.get("Alpha"), episodes.get("Second"));
		EpisodeHelper.setEpisodesHidden(app, Arrays.asList(episodes.get("Today"), episodes.get("First")), true, true);
		// First alone gets a position, so it alone is listed to resume.
		EpisodeHelper.updateEpisodePosition(episodes.get("First").getKey(), 60000);
		EpisodeHelper.markEpisodeReadAsync(app, episodes.get("Second"), true, true);
		// The read mark is written asynchronously, so the filters are opened only after it lands.
		host.waitFor(() -> db.getEpisodeById(episodes.get("Second").getKey()).isSeen(), 5000);

		PodcastListActivity list = SubscribeTest.podcastList(host);
		ViewGroup filters = (ViewGroup) list.findViewById(R.id.episodeFiltersList);
		// Each row gives the expected title followed by the titles in order. Row i matches the
		// filter at child index i.
		String[][] expected = {
				{ "Latest episodes", "Today" },
				{ "Downloaded episodes", "Alpha", "Second" },
				{ "Favorite episodes", "Today", "First" },
				{ "Episodes to resume", "First" },
				{ "All episodes", "Today", "Alpha", "Second", "First" } };
		for (int i = 0; i < expected.length; i++) {
			filters.getChildAt(i).performClick();
			FilteredEpisodeListActivity filtered = host.start(FilteredEpisodeListActivity.class, shadowOf(list).getNextStartedActivity());
			assertEquals(expected[i][0], filtered.getTitle().toString());
			// The list's title is used as the assertion message, to tell which filter failed.
			assertEquals(expected[i][0], Arrays.asList(expected[i]).subList(1, expected[i].length), titles(filtered));
		}
		// the new episodes from the update's notification, the latest downloads from the download's
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 1001's pending intent is unwrapped to the intent it would launch.
		Intent newEpisodes = shadowOf(shadowOf(notifications).getNotification(1001).contentIntent).getSavedIntent();
		assertEquals(Arrays.asList("Today", "Alpha", "First"), titles(host.start(NewEpisodesActivity.class, newEpisodes)));
		// With the counter at 2, the list shows the two downloads, the most recent first: Second,
		// then Alpha.
		AppPreferences.setNewDownloadsCounter(2);
		Intent newDownloads = new Intent(app, NewDownloadsActivity.class).putExtra("resetNewDownloadsCounter", true);
		assertEquals(Arrays.asList("Second", "Alpha"), titles(host.start(NewDownloadsActivity.class, newDownloads)));
		// Adding 0 reads the counter back, and 0 shows that the "resetNewDownloadsCounter" extra
		// cleared it.
		assertEquals(0, AppPreferences.incrementNewDownloadsCounter(0));
	}
}
