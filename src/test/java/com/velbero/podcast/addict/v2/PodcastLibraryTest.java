/*
 * Robolectric tests, in a fresh application process, covering what happens to podcasts in the
 * library. Unsubscribing deletes a podcast's episodes and keeps the podcast only as unsubscribed.
 * The description screen pages through the list's podcasts and copies the shown feed's URL. A
 * folder picked from the new podcasts screen becomes a virtual podcast whose files survive
 * unsubscribing. The addFolder helper carries the activity-result handoff by hand: it creates the
 * folder under the browser's root, starts the browser with the request intent, picks the folder,
 * and feeds the browser's result back to the requesting screen.
 */
package com.velbero.podcast.addict.v2;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.velbero.podcast.addict.v2.activity.FolderBrowserActivity;
import com.velbero.podcast.addict.v2.activity.NewPodcastsActivity;
import com.velbero.podcast.addict.v2.activity.PodcastDescriptionActivity;
import com.velbero.podcast.addict.v2.activity.PodcastListActivity;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.Podcast;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Unsubscribing, the podcast description screen and virtual podcasts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshProcessApplication.class)
public class PodcastLibraryTest {

	/**
	 * Each test instance has its own server with the same three paths registered, and the server
	 * is stopped after each test.
	 */
	final FeedServer server;
	final PodcastDatabase db = PodcastAddictApplication.getInstance().getDatabase();

	public PodcastLibraryTest() throws Exception {
		server = new FeedServer();
		// The second feed has one item and a renamed title, so the two podcasts are told apart by
		// title.
		server.put("/feed.xml", SubscribeTest.feed(server, SubscribeTest.ITEM2 + SubscribeTest.ITEM1), "application/rss+xml");
		server.put("/other.xml", SubscribeTest.feed(server, SubscribeTest.ITEM1).replace("Loopback Radio", "Other Show"), "application/rss+xml");
		server.put("/art.png", SubscribeTest.PNG, "image/png", null, null);
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void unsubscribeFromTheListRemovesThePodcastAndItsEpisodes() throws Exception {
		Host host = new Host();
		host.launch();
		// The count passed matches the feed's two items.
		final Podcast podcast = SubscribeTest.subscribe(host, server.url("/feed.xml"), 2);
		final PodcastListActivity list = SubscribeTest.podcastList(host);
		SubscribeTest.contextMenu(host, (AbsListView) list.findViewById(android.R.id.list), 0, R.id.unsubscribe);
		SubscribeTest.clickPositive(host);
		host.waitFor(() -> SubscribeTest.rows((AbsListView) list.findViewById(android.R.id.list)).isEmpty(), 10000);
		// The toast reports the reset podcast and the two deleted episodes.
		assertEquals("1 podcast reset\n\t- 2 episodes deleted", ShadowToast.getTextOfLatestToast());
		assertTrue(db.getEpisodesOfPodcast(podcast.getKey()).isEmpty());
		// The podcast row stays in the database but is no longer subscribed.
		assertFalse(db.getPodcastById(podcast.getKey()).isSubscribed());
	}

	@Test
	public void descriptionScreenPagesThroughThePodcastsOfTheList() throws Exception {
		Host host = new Host();
		host.launch();
		SubscribeTest.subscribe(host, server.url("/feed.xml"), 2);
		SubscribeTest.subscribe(host, server.url("/other.xml"), 1);
		PodcastListActivity list = SubscribeTest.podcastList(host);
		SubscribeTest.contextMenu(host, (AbsListView) list.findViewById(android.R.id.list), 1, R.id.podcastDescription);
		PodcastDescriptionActivity description = host.start(PodcastDescriptionActivity.class, shadowOf(list).getNextStartedActivity());
		ViewPager pager = (ViewPager) description.findViewById(R.id.viewPager);
		assertEquals(2, pager.getAdapter().getCount());
		// The pager opens on the podcast whose row was used, the second one.
		assertEquals(1, pager.getCurrentItem());
		// Pages are looked up by a view id equal to their position.
		assertEquals("Other Show", StartApp.texts(pager.findViewById(1)).get(0));
		pager.setCurrentItem(0);
		host.settle();
		assertEquals("Loopback Radio", StartApp.texts(pager.findViewById(0)).get(0));
		// The copy uses the page now shown, page 0, so the clipboard holds the first feed's URL.
		shadowOf(description).clickMenuItem(R.id.copyPodcastUrl);
		ClipboardManager clipboard = (ClipboardManager) description.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(server.url("/feed.xml"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/** Picks a folder holding an audio and a video file as a virtual podcast, from the new podcasts screen. */
	static Podcast addFolder(Host host, final String name) throws Exception {
		NewPodcastsActivity activity = host.start(NewPodcastsActivity.class, new Intent());
		// The folder option is found by its position in the grid.
		shadowOf((GridView) activity.findViewById(R.id.gridView)).performItemClick(6);
		host.settle();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(10, request.requestCode);
		// The browser's root comes from the request intent. The named folder is created there with
		// a 3-byte audio file and a 3-byte video file.
		File folder = new File(request.intent.getStringExtra("rootFolder"), name);
		folder.mkdirs();
		for (String file : new String[] { "one.mp3", "two.mp4" }) {
			FileOutputStream out = new FileOutputStream(new File(folder, file));
			out.write(new byte[] { 1, 2, 3 });
			out.close();
		}
		String audio = new File(folder, "one.mp3").getAbsolutePath();
		// Only the audio file gets metadata. The video file gets none, so its title falls back to
		// its file name and its duration is unknown.
		ShadowMediaMetadataRetriever.addMetadata(audio, MediaMetadataRetriever.METADATA_KEY_TITLE, "Morning birds");
		ShadowMediaMetadataRetriever.addMetadata(audio, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ann");
		ShadowMediaMetadataRetriever.addMetadata(audio, MediaMetadataRetriever.METADATA_KEY_DURATION, "61000");

		FolderBrowserActivity browser = host.start(FolderBrowserActivity.class, request.intent);
		ListView files = (ListView) browser.findViewById(R.id.list);
		// Every visible row whose texts include the folder name is clicked.
		for (int i = 0; i < files.getChildCount(); i++) {
			if (StartApp.texts(files.getChildAt(i)).contains(name)) {
				shadowOf(files).performItemClick(i);
			}
		}
		host.settle();
		browser.findViewById(R.id.okButton).performClick();
		// The browser's result code and intent are returned to the new podcasts screen as the
		// result of the original request.
		shadowOf(activity).receiveResult(request.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
		host.settle();
		assertTrue(ShadowToast.showedToast("Virtual podcast created: " + name));
		final PodcastDatabase db = PodcastAddictApplication.getInstance().getDatabase();
		// A virtual podcast's feed URL is the folder's absolute path.
		final Podcast podcast = db.getPodcastByFeedUrl(folder.getAbsolutePath());
		host.waitFor(() -> db.getEpisodesOfPodcast(podcast.getKey()).size() == 2, 10000);
		return podcast;
	}

	@Test
	public void aFolderPickedInTheBrowserBecomesAVirtualPodcastOfItsMediaFiles() throws Exception {
		Host host = new Host();
		host.launch();
		Podcast podcast = addFolder(host, "Field Recordings");
		assertEquals("Field Recordings", podcast.getTitle());
		assertTrue(podcast.isVirtual());
		List<String> episodes = new ArrayList<String>();
		for (Episode summary : db.getEpisodesOfPodcast(podcast.getKey())) {
			Episode e = db.getEpisodeById(summary.getKey());
			episodes.add(e.getTitle() + "|" + e.getCreator() + "|" + e.getMimeType() + "|" + e.getGuid() + "|" + e.getDownloadStatus() + "|" + e.getDurationText());
		}
		Collections.sort(episodes);
		// The audio episode takes title, artist and duration from the metadata, with 61000 ms
		// shown as 01:01. The video episode gets its file name's stem, a null creator and --:--.
		// Both use their file name as guid and count as downloaded.
		assertEquals(Arrays.asList("Morning birds|Ann|audio/mpeg|one.mp3|DOWNLOADED|01:01", "two|null|video/mp4|two.mp4|DOWNLOADED|--:--"), episodes);
		PodcastListActivity list = SubscribeTest.podcastList(host);
		// The list row shows the episode count and the folder's name.
		assertEquals(Arrays.asList(Arrays.asList("2", "Field Recordings")), SubscribeTest.rows((AbsListView) list.findViewById(android.R.id.list)));
	}

	@Test
	public void unsubscribingAVirtualPodcastKeepsTheFilesOfItsFolder() throws Exception {
		Host host = new Host();
		host.launch();
		final Podcast podcast = addFolder(host, "Keep Me");
		PodcastListActivity list = SubscribeTest.podcastList(host);
		SubscribeTest.contextMenu(host, (AbsListView) list.findViewById(android.R.id.list), 0, R.id.unsubscribe);
		SubscribeTest.clickPositive(host);
		host.waitFor(() -> db.getEpisodesOfPodcast(podcast.getKey()).isEmpty() && !db.getPodcastById(podcast.getKey()).isSubscribed(), 10000);
		// After unsubscribing, both files are still in the folder.
		assertEquals(Arrays.asList("one.mp3", "two.mp4"), sortedNames(new File(podcast.getFeedUrl())));
	}

	static List<String> sortedNames(File folder) {
		// The names are sorted because File.list gives them in no set order. A missing folder
		// makes list return null, which throws here.
		List<String> names = new ArrayList<String>(Arrays.asList(folder.list()));
		Collections.sort(names);
		return names;
	}
}
