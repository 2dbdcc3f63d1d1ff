/*
 * Tests the trash of episodes deleted by a feed update. A local feed carries four episodes; some
 * are marked downloaded in a given order, the podcast keeps two, and a swipe-to-refresh update
 * moves the excess downloads into the trash. The first test works the trash screen (restore,
 * delete for good, cleanup from the menu); the second fires the scheduled cleanup alarm directly.
 * The trash period preference, in hours, decides what a cleanup removes: "24" keeps fresh entries
 * and "0" expires them all.
 */
package com.velbero.podcast.addict.v2;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velbero.podcast.addict.v2.activity.EpisodeListActivity;
import com.velbero.podcast.addict.v2.activity.PodcastListActivity;
import com.velbero.podcast.addict.v2.activity.TrashActivity;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.util.StorageHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The trash of automatically deleted episodes. */
@RunWith(RobolectricTestRunner.class)
public class TrashTest {

	/**
	 * Each test instance gets its own server, started in the constructor and stopped after the
	 * test.
	 */
	final FeedServer server;
	final PodcastDatabase db = PodcastAddictApplication.getInstance().getDatabase();
	Podcast podcast;

	public TrashTest() throws Exception {
		server = new FeedServer();
		// A fourth item is made from ITEM3 by changing its title, its id and its date to a day
		// later, so it cannot clash with the original.
		String zeta = EpisodeListTest.ITEM3.replace("Alpha", "Zeta").replace("ep-3", "ep-4").replace("03 Jan", "04 Jan");
		server.put("/feed.xml", SubscribeTest.feed(server, zeta + EpisodeListTest.ITEM3 + SubscribeTest.ITEM2 + SubscribeTest.ITEM1), "application/rss+xml");
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * The period is stored as a string of hours in the default shared preferences, as the settings
	 * screen stores it.
	 */
	static void trashPeriod(String hours) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("pref_trashPeriod", hours).commit();
	}

	/**
	 * With the trash on, the podcast keeps at most two downloaded episodes: the update a swipe starts
	 * deletes the older downloads, which go to the trash with their files.
	 */
	List<Long> trashByUpdate(Host host, String... downloadOrder) throws Exception {
		// Subscribes by tapping the podcast and opens its episode list.
		EpisodeListActivity list = host.start(EpisodeListActivity.class, EpisodeListTest.tapPodcast(host, server, 4));
		podcast = list.getCurrentPodcast();
		List<Episode> episodes = new ArrayList<Episode>();
		// Looks up episode ids by title and marks those episodes downloaded in the order the
		// titles are given.
		for (Long id : EpisodeListTest.ids(db, podcast.getKey(), downloadOrder)) {
			episodes.add(db.getEpisodeById(id));
		}
		EpisodeListTest.downloaded(podcast, episodes.toArray(new Episode[0]));
		AppPreferences.setNumberOfEpisodesToKeep(podcast.getKey(), "2");
		EpisodeListTest.swipe((SwipeRefreshLayout) list.findViewById(R.id.swipe_container));
		// Waits up to 10000 ms until the trash holds one entry fewer than the titles given: three
		// for four titles, one for two.
		host.waitFor(() -> db.getTrashItemIds().size() == downloadOrder.length - 1, 10000);
		// The ids are looked up again in title order, so ids.get(0) always belongs to the first
		// title given.
		return EpisodeListTest.ids(db, podcast.getKey(), downloadOrder);
	}

	/**
	 * Path of an episode's media file, named "<episode id>.mp3" in the podcast's folder.
	 */
	File file(long episodeId) {
		return StorageHelper.getPodcastFile(podcast.getSlug(), episodeId + ".mp3");
	}

	/**
	 * First text of each row, which is the episode title.
	 */
	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (List<String> row : SubscribeTest.rows(list)) {
			titles.add(row.get(0));
		}
		return titles;
	}

	@Test
	public void trashedEpisodesAreListedAndRestoredDeletedForGoodOrCleanedUp() throws Exception {
		trashPeriod("24");
		Host host = new Host();
		List<Long> ids = trashByUpdate(host, "First", "Second", "Alpha", "Zeta");
		// The first trashed episode is no longer downloaded, yet its file is still on disk.
		assertEquals(DownloadStatus.NOT_DOWNLOADED, db.getEpisodeById(ids.get(0)).getDownloadStatus());
		assertTrue(file(ids.get(0)).exists());

		PodcastListActivity podcasts = SubscribeTest.podcastList(host);
		((ViewGroup) podcasts.findViewById(R.id.mainScreenList)).getChildAt(4).performClick();
		TrashActivity trash = host.start(TrashActivity.class, shadowOf(podcasts).getNextStartedActivity());
		ListView list = (ListView) trash.findViewById(android.R.id.list);
		// Row 0 reads title, time left before automatic deletion, and file size.
		assertEquals(Arrays.asList("Alpha", "Automatic deletion: In 23 hours", "10 B"), SubscribeTest.rows(list).get(0));
		assertEquals(Arrays.asList("Alpha", "Second", "First"), titles(list));
		assertEquals("Trash size: 6.76 KB", ((TextView) trash.findViewById(R.id.size)).getText().toString());

		// restored from its context menu: downloaded again, its file kept
		SubscribeTest.contextMenu(host, list, 0, R.id.restoreEpisode);
		assertEquals(Arrays.asList("Second", "First"), titles(list));
		assertEquals(DownloadStatus.DOWNLOADED, db.getEpisodeById(ids.get(2)).getDownloadStatus());
		assertTrue(file(ids.get(2)).exists());

		// checked and deleted for good from the menu: the file goes with it
		shadowOf(list).performItemClick(0);
		shadowOf(trash).clickMenuItem(R.id.deleteEpisodes);
		host.settle();
		assertEquals(Arrays.asList("First"), titles(list));
		assertFalse(file(ids.get(1)).exists());

		// once the trash period is over, the cleanup of the menu empties it
		trashPeriod("0");
		shadowOf(trash).clickMenuItem(R.id.refresh);
		host.settle();
		assertEquals(Arrays.asList(), titles(list));
		assertFalse(file(ids.get(0)).exists());
		assertEquals("1 episode removed from the trash", ShadowToast.getTextOfLatestToast());
		assertEquals(trash.getString(R.string.emptyTrash), ((TextView) trash.findViewById(R.id.size)).getText().toString());
	}

	@Test
	public void theScheduledCleanupRemovesOnlyEntriesPastTheTrashPeriod() throws Exception {
		trashPeriod("24");
		Host host = new Host();
		// With two titles, "Second" (ids.get(0)) goes to the trash and "Alpha" stays downloaded.
		List<Long> ids = trashByUpdate(host, "Second", "Alpha");
		// the app schedules the cleanup some seconds after it starts
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		final ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		host.waitFor(() -> alarms.getScheduledAlarms().stream().anyMatch(a -> shadowOf(a.operation).getSavedIntent().getBooleanExtra("cleanTrash", false)), 5000);
		ShadowAlarmManager.ScheduledAlarm cleanup = alarms.getScheduledAlarms().stream().filter(a -> shadowOf(a.operation).getSavedIntent().getBooleanExtra("cleanTrash", false)).findFirst().get();
		// Cleanup repeats hourly.
		assertEquals(3600000L, cleanup.interval);

		// Sending the PendingIntent runs the cleanup as the alarm would. With a 24 hour period,
		// the entry and its file are kept.
		cleanup.operation.send();
		host.settle();
		assertEquals(ids.subList(0, 1), db.getTrashItemIds());
		assertTrue(file(ids.get(0)).exists());
		trashPeriod("0");
		// At period zero, the trashed file goes, while Alpha's file, ids.get(1), is untouched
		// because it was never trashed.
		cleanup.operation.send();
		host.settle();
		assertTrue(db.getTrashItemIds().isEmpty());
		assertFalse(file(ids.get(0)).exists());
		assertTrue(file(ids.get(1)).exists());
	}
}
