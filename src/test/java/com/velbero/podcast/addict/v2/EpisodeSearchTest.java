/*
 * Robolectric test of episode search across two subscribed feeds. It opens the search from the
 * podcast list's filter entries, then checks the manifest entry that lets search queries return to
 * the same activity. Queries are delivered as new intents through an ActivityController, the way
 * the system delivers them to a singleTop searchable activity. The test then checks that a result
 * opens the episode screen with that single id, and that a search limited to one podcast leaves
 * out the other feed's match.
 */
package com.velbero.podcast.addict.v2;

import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.velbero.podcast.addict.v2.activity.EpisodeActivity;
import com.velbero.podcast.addict.v2.activity.EpisodeSearchActivity;
import com.velbero.podcast.addict.v2.activity.PodcastListActivity;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Searching the stored episodes. */
@RunWith(RobolectricTestRunner.class)
public class EpisodeSearchTest {

	/**
	 * One server per test instance, stopped after each test.
	 */
	final FeedServer server;

	public EpisodeSearchTest() throws Exception {
		server = new FeedServer();
		server.put("/feed.xml", SubscribeTest.feed(server, EpisodeListTest.ITEM3 + SubscribeTest.ITEM2 + SubscribeTest.ITEM1), "application/rss+xml");
		// The second feed has one item copied from ITEM2, with ep-2 changed to o-2 and its title
		// made Second opinion. The whole feed's Loopback Radio text becomes Other, so it
		// subscribes as a separate podcast.
		server.put("/other.xml", SubscribeTest.feed(server, SubscribeTest.ITEM2.replace("ep-2", "o-2").replace("Second", "Second opinion")).replace("Loopback Radio", "Other"), "application/rss+xml");
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void theSearchScreenFindsMatchingEpisodesOfAllPodcastsOrOneAndOpensThem() throws Exception {
		Host host = new Host();
		host.launch();
		SubscribeTest.subscribe(host, server.url("/feed.xml"), 3);
		SubscribeTest.subscribe(host, server.url("/other.xml"), 1);
		PodcastListActivity podcasts = SubscribeTest.podcastList(host);
		((ViewGroup) podcasts.findViewById(R.id.episodeFiltersList)).getChildAt(5).performClick();
		Intent open = shadowOf(podcasts).getNextStartedActivity();
		assertEquals(EpisodeSearchActivity.class.getName(), open.getComponent().getClassName());
		// -1 marks the search over all podcasts. The per-podcast search further down passes a real
		// podcast key instead.
		assertEquals(-1, open.getLongExtra("podcastId", 0));
		// the search dialog sends its query back to this screen, as a searchable activity
		ActivityInfo info = podcasts.getPackageManager().getActivityInfo(open.getComponent(), PackageManager.GET_META_DATA);
		// singleTop makes later search intents arrive through onNewIntent on this instance instead
		// of starting a new screen.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
		assertEquals(R.xml.searchable, info.metaData.getInt("android.app.searchable"));
		Intent search = new Intent(Intent.ACTION_SEARCH).setPackage(podcasts.getPackageName());
		// The activity must answer ACTION_SEARCH inside this package, or the search dialog's query
		// would not come back to it.
		assertTrue(podcasts.getPackageManager().queryIntentActivities(search, 0).stream().anyMatch(r -> r.activityInfo.name.equals(info.name)));

		// A controller is used here instead of host.start because newIntent below has to reach the
		// same running instance.
		ActivityController<EpisodeSearchActivity> controller = Robolectric.buildActivity(EpisodeSearchActivity.class, open).setup();
		EpisodeSearchActivity screen = controller.get();
		assertEquals("Episode search", screen.getTitle().toString());
		// "second" matches titles in both podcasts, so both feeds' episodes are searched.
		controller.newIntent(new Intent(search).putExtra(SearchManager.QUERY, "second"));
		host.settle();
		assertEquals(Arrays.asList("Second opinion", "Second"), EpisodeListTest.titles(screen));
		// Each new query replaces the previous results. This one leaves only First.
		controller.newIntent(new Intent(search).putExtra(SearchManager.QUERY, "first one"));
		host.settle();
		assertEquals(Arrays.asList("First"), EpisodeListTest.titles(screen));
		shadowOf((AbsListView) screen.findViewById(android.R.id.list)).performItemClick(0);
		Intent episode = shadowOf(screen).getNextStartedActivity();
		assertEquals(EpisodeActivity.class.getName(), episode.getComponent().getClassName());
		PodcastDatabase db = PodcastAddictApplication.getInstance().getDatabase();
		long first = EpisodeListTest.ids(db, db.getPodcastByFeedUrl(server.url("/feed.xml")).getKey(), "First").get(0);
		// The opened episode screen gets only the tapped result's id, not the whole result list.
		assertEquals(Collections.singletonList(first), episode.getSerializableExtra("episodeIds"));

		// within one podcast
		ActivityHelper.openEpisodeSearch(RuntimeEnvironment.getApplication(), db.getPodcastByFeedUrl(server.url("/feed.xml")).getKey());
		Intent within = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The query is put straight on the intent, so the search runs at start without
		// onNewIntent. Second opinion belongs to the other podcast and is left out.
		EpisodeSearchActivity one = host.start(EpisodeSearchActivity.class, within.putExtra(SearchManager.QUERY, "second"));
		assertEquals(Arrays.asList("Second"), EpisodeListTest.titles(one));
	}
}
