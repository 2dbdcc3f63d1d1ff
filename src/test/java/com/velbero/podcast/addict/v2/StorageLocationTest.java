/*
 * Tests moving the download folder to a new place. Each test subscribes to a feed served by a
 * local FeedServer and gives one episode a real downloaded file. It then opens the storage
 * selector from the settings and picks either a folder found through the folder browser or the SD
 * card that the SdCard shadow adds. Host drives the activities, and waitFor lets the background
 * move end before the stored folder, the episode's new path and contents, and the old folder are
 * checked.
 */
package com.velbero.podcast.addict.v2;

import android.os.Environment;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velbero.podcast.addict.v2.activity.FileBrowserItem;
import com.velbero.podcast.addict.v2.activity.PreferencesActivity;
import com.velbero.podcast.addict.v2.activity.StorageFolderBrowserActivity;
import com.velbero.podcast.addict.v2.activity.StorageUnitSelectorActivity;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.EpisodeHelper;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.util.StorageHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing another storage folder moves the downloaded episodes there. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StorageLocationTest.SdCard.class)
public class StorageLocationTest {

	/** A device with an SD card: the app has a second external files folder, on a removable unit. */
	@Implements(className = "android.app.ContextImpl")
	public static class SdCard extends ShadowContextImpl {
		@Implementation
		protected File[] getExternalFilesDirs(String type) {
			// The card folder sits under an extra external dir registered with Robolectric and is
			// created, so the app sees an existing second unit.
			File card = new File(ShadowEnvironment.addExternalDir("sdcard1"), "Android/data/com.velbero.podcast.addict.v2/files");
			card.mkdirs();
			// Index 0 stays the primary external files dir, and the card comes second.
			return new File[] { getExternalFilesDir(type), card };
		}
	}

	final FeedServer server;
	final PodcastDatabase db = PodcastAddictApplication.getInstance().getDatabase();

	/**
	 * JUnit builds a new instance per test, so each test gets its own server with a feed of two
	 * items.
	 */
	public StorageLocationTest() throws Exception {
		server = new FeedServer();
		server.put("/feed.xml", SubscribeTest.feed(server, SubscribeTest.ITEM2 + SubscribeTest.ITEM1), "application/rss+xml");
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Subscribes and gives the newest episode a downloaded file, as the downloader records one. */
	static Episode downloaded(Host host, FeedServer server) throws Exception {
		PodcastDatabase db = PodcastAddictApplication.getInstance().getDatabase();
		Podcast podcast = SubscribeTest.subscribe(host, server.url("/feed.xml"), 2);
		// getEpisodesOfPodcast gives list entries, so the episode is reread by key before it is
		// changed.
		Episode episode = db.getEpisodeById(db.getEpisodesOfPodcast(podcast.getKey()).get(0).getKey());
		// Gives the episode the local name ep2.mp3, the name every expected path below ends with.
		EpisodeHelper.setEpisodeNotes(episode, "ep2.mp3");
		db.updateEpisodeDownloadStatus(episode.getKey(), DownloadStatus.DOWNLOADED, System.currentTimeMillis());
		// The path is asked of the app after the status change, and a small text file is written
		// there so that a move has real content to carry.
		File file = StorageHelper.getEpisodeFile(podcast, episode);
		Files.write(file.toPath(), "sound".getBytes("UTF-8"));
		// Reread so the caller holds the episode as stored, with its downloaded status.
		return db.getEpisodeById(episode.getKey());
	}

	static File episodeFile(Episode episode) {
		// Looks the podcast up through the application on each call, so the path follows whatever
		// download folder is in force at that moment.
		return StorageHelper.getEpisodeFile(PodcastAddictApplication.getInstance().getPodcast(episode.getPodcastId()), episode);
	}

	/** The storage selector as the settings' download folder entry opens it. */
	static StorageUnitSelectorActivity openSelector(Host host) throws Exception {
		PreferencesActivity settings = SettingsTest.openSettings(host).get();
		SettingsTest.click(settings, "pref_downloadFolder");
		// In Robolectric, clicking the preference only records an intent, and Host starts that
		// intent as the selector.
		return host.start(StorageUnitSelectorActivity.class, shadowOf(settings).getNextStartedActivity());
	}

	static void clickRow(Host host, ListView list, String name) throws Exception {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((FileBrowserItem) list.getAdapter().getItem(i)).getName())) {
				shadowOf(list).performItemClick(i);
				host.settle();
				return;
			}
		}
		// The message lists the rows the browser shows, to tell which folder was missing.
		throw new AssertionError("no row " + name + " in " + SubscribeTest.rows(list));
	}

	@Test
	public void theFolderPickedInTheBrowserReceivesTheDownloadedFilesAndTheEpisodesFollow() throws Exception {
		Host host = new Host();
		host.launch();
		Episode episode = downloaded(host, server);
		File before = episodeFile(episode);
		String sdCard = PodcastAddictApplication.getInstance().getSecondaryStorageDirs().get(0);
		File storage = Environment.getExternalStorageDirectory();
		File target = new File(storage, "Podcasts");
		// The target must be new, because mkdirs returns false when the folder already exists.
		assertTrue(target.mkdirs());

		StorageUnitSelectorActivity selector = openSelector(host);
		selector.findViewById(R.id.browseButton).performClick();
		ShadowActivity.IntentForResult browse = shadowOf(selector).getNextStartedActivityForResult();
		// The selector starts the folder browser for a result with request code 500, and that
		// result is handed back by hand below.
		assertEquals(500, browse.requestCode);
		// the SD card has its own button: the browser refuses its folder
		assertEquals(Arrays.asList(sdCard), browse.intent.getSerializableExtra("invalidPath"));
		StorageFolderBrowserActivity browser = host.start(StorageFolderBrowserActivity.class, browse.intent);
		ListView folders = (ListView) browser.findViewById(R.id.list);
		// The browser starts in a folder whose only subfolder is podcast, listed after the up row.
		assertEquals(Arrays.asList(Arrays.asList(".."), Arrays.asList("podcast")), SubscribeTest.rows(folders));
		// up, then down into the external storage (Robolectric keeps it beside the app's external files)
		for (File f = new File(browse.intent.getStringExtra("rootFolder")); !f.equals(storage.getParentFile()); f = f.getParentFile()) {
			// The loop clicks up once per path level until the browser shows the parent of the
			// external storage. A root two levels below that parent takes two clicks.
			clickRow(host, folders, "..");
		}
		clickRow(host, folders, storage.getName());
		clickRow(host, folders, "Podcasts");
		browser.findViewById(R.id.okButton).performClick();
		assertEquals(target, shadowOf(browser).getResultIntent().getSerializableExtra("folder"));
		// Results are not passed between activities here, so the browser's result code and intent
		// are handed to the selector by hand.
		shadowOf(selector).receiveResult(browse.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
		host.settle();
		// The selector now shows the chosen path, a blank line and its free space.
		assertTrue(((TextView) selector.findViewById(R.id.text)).getText().toString().startsWith(target.getPath() + "\n\nFree space: "));

		selector.findViewById(R.id.okButton).performClick();
		// The move runs in the background, and the selector finishes once it is done, which is
		// waited for up to 10 seconds.
		host.waitFor(selector::isFinishing, 10000);
		assertEquals(target.getPath(), AppPreferences.getDownloadFolder());
		assertFalse(before.exists());
		File after = episodeFile(db.getEpisodeById(episode.getKey()));
		assertEquals(new File(target, "podcast/Loopback Radio/ep2.mp3"), after);
		assertEquals("sound", new String(Files.readAllBytes(after.toPath()), "UTF-8"));
		assertTrue(EpisodeHelper.isEpisodeDownloaded(db.getEpisodeById(episode.getKey()), true));
		assertTrue(new File(target, "podcast/.nomedia").exists());
	}

	@Test
	public void theSdCardIsRefusedWithoutRoomAndAFolderThatCannotBeRenamedIntoIsCopied() throws Exception {
		Host host = new Host();
		host.launch();
		Episode episode = downloaded(host, server);
		File before = episodeFile(episode);
		String sdCard = PodcastAddictApplication.getInstance().getSecondaryStorageDirs().get(0);

		StorageUnitSelectorActivity selector = openSelector(host);
		// With zero free and available blocks, the card has no room at all.
		ShadowStatFs.registerStats(sdCard, 1, 0, 0);
		((RadioButton) selector.findViewById(R.id.sdCard)).performClick();
		assertTrue(((TextView) selector.findViewById(R.id.text)).getText().toString().startsWith(sdCard + "\n"));
		selector.findViewById(R.id.okButton).performClick();
		host.waitFor(() -> ShadowToast.showedToast("Not enough free space"), 10000);
		// The move is refused: the selector stays open and the downloaded file stays where it was.
		assertFalse(selector.isFinishing());
		assertTrue(before.exists());

		// with room, and a "podcast" folder already there: the files are copied over, then the old folder goes
		ShadowStatFs.registerStats(sdCard, 1 << 20, 1 << 19, 1 << 19);
		// A file is put in the card's podcast folder, and the move must keep it. The stats
		// registered just above give 524288 of 1048576 blocks free.
		OpmlTest.write(new File(sdCard, "podcast/old.txt"), "old");
		// A fresh selector is opened, as from the settings again, while the refused one is still
		// open.
		selector = openSelector(host);
		((RadioButton) selector.findViewById(R.id.sdCard)).performClick();
		selector.findViewById(R.id.okButton).performClick();
		StorageUnitSelectorActivity moving = selector;
		host.waitFor(moving::isFinishing, 10000);
		assertEquals(sdCard, AppPreferences.getDownloadFolder());
		assertEquals(new File(sdCard, "podcast/Loopback Radio/ep2.mp3"), episodeFile(db.getEpisodeById(episode.getKey())));
		assertTrue(episodeFile(db.getEpisodeById(episode.getKey())).exists());
		assertTrue(new File(sdCard, "podcast/old.txt").exists());
		// The old podcast folder, two levels above the episode file, is gone after the copy.
		assertFalse(before.getParentFile().getParentFile().exists());
	}
}
