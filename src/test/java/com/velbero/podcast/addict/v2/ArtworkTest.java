/*
 * Each test starts a fresh Host, subscribes to the feed served by a local server and opens the
 * artwork screen with openArtwork, through the podcast's settings. It then types a URL, picks a
 * file or clears the field, and confirms. Afterwards it checks the bitmap record in the database,
 * the file written to the thumbnail folder and what the podcast list or the player shows. The
 * helpers loaded, listArtwork and shows wait for views that load on their own, then compare them
 * by pixels with a fresh load of the same artwork id. The server built in the constructor is
 * stopped by stop after every test.
 */
package com.velbero.podcast.addict.v2;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.velbero.podcast.addict.v2.activity.AudioPlayerActivity;
import com.velbero.podcast.addict.v2.activity.BitmapFileBrowserActivity;
import com.velbero.podcast.addict.v2.activity.PodcastArtworkActivity;
import com.velbero.podcast.addict.v2.activity.PodcastListActivity;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.f.bitmap.ImageType;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.util.StorageHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import javax.imageio.ImageIO;

import uk.co.senab.bitmapcache.CacheableBitmapDrawable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A podcast's custom artwork, from a URL or a picked image, and the artwork cache and its cleanup. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures decoded with their pixels
public class ArtworkTest {

	/**
	 * Serves the feed, its own artwork /art.png and the replacement /big.png; JUnit builds a new
	 * instance, and so a new server, for each test method.
	 */
	final FeedServer server;
	final PodcastAddictApplication app = PodcastAddictApplication.getInstance();
	final PodcastDatabase db = app.getDatabase();
	/**
	 * PNG bytes of a blank 3×2 RGB picture, served as /big.png; the tests compare the cached
	 * thumbnail file with these bytes to show it was stored unchanged.
	 */
	final byte[] big;

	public ArtworkTest() throws Exception {
		server = new FeedServer();
		// The first test shows the feed naming /art.png as its artwork, which is why the artwork
		// screen's URL field starts with that address.
		server.put("/feed.xml", SubscribeTest.feed(server, SubscribeTest.ITEM2 + SubscribeTest.ITEM1), "application/rss+xml");
		server.put("/art.png", SubscribeTest.PNG, "image/png", null, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Encoding a real picture, rather than arbitrary bytes, gives the app something it can
		// decode into a bitmap and show.
		ImageIO.write(new java.awt.image.BufferedImage(3, 2, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
		big = out.toByteArray();
		server.put("/big.png", big, "image/png", null, null);
	}

	@After
	public void stop() {
		// Ends this test's server so the next test starts with its own.
		server.stop();
	}

	/** The artwork screen as the podcast's settings open it. */
	static PodcastArtworkActivity openArtwork(Host host) throws Exception {
		PreferenceActivity settings = PodcastSettingsTest.openPodcastSettings(host);
		// The settings screen starts the artwork screen from its custom artwork entry; the intent
		// it recorded is replayed through host.start so the artwork activity opens as the settings
		// asked.
		SettingsTest.click(settings, "pref_podcastCustomArtwork_X");
		return host.start(PodcastArtworkActivity.class, shadowOf(settings).getNextStartedActivity());
	}

	/** Waits for the view to show a loaded artwork (not a placeholder logo), and returns it. */
	static ImageView loaded(Host host, ImageView view) throws Exception {
		// Any other drawable, such as a placeholder, keeps the wait going until the 10000 limit.
		host.waitFor(() -> view.getDrawable() instanceof CacheableBitmapDrawable, 10000);
		return view;
	}

	/** The first row's artwork in the podcast list (grid mode), once loaded. */
	static ImageView listArtwork(Host host) throws Exception {
		PodcastListActivity list = SubscribeTest.podcastList(host);
		// Takes the list's first child, so the subscribed podcast must be the first row; its
		// thumbnail view is then waited on.
		return loaded(host, (ImageView) ((AbsListView) list.findViewById(android.R.id.list)).getChildAt(0).findViewById(R.id.thumbnail));
	}

	/**
	 * True when the view shows the picture the app's loader has cached for that artwork id: the same
	 * pixels, as lists that are open at once may each load it.
	 */
	static boolean shows(ImageView view, long artworkId, ImageType type) {
		// A throwaway ImageView asks the app's loader for the same artwork id and type; comparing
		// the two bitmaps with sameAs checks pixels, not identity, so a row and the player that
		// each loaded their own copy still match.
		ImageView cached = new ImageView(view.getContext());
		PodcastAddictApplication.getInstance().getDataHolder().displayImage(cached, artworkId, 1, type, null);
		// Both sides must hold a BitmapDrawable: a placeholder or an empty view on either side
		// gives false.
		return cached.getDrawable() instanceof BitmapDrawable && view.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) cached.getDrawable()).getBitmap().sameAs(((BitmapDrawable) view.getDrawable()).getBitmap());
	}

	/** The first view with that id in the tree. */
	static View find(View view, int id) {
		// Depth-first search: the view itself first, then each child in order, so the first match
		// in that order wins; null when nothing in the tree has the id.
		if (view.getId() == id) {
			return view;
		}
		// The instanceof test in the loop condition ends the loop at once for a leaf view.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void aCustomArtworkUrlReplacesThePodcastArtworkInTheListAndThePlayer() throws Exception {
		Host host = new Host();
		host.launch();
		Podcast podcast = SubscribeTest.subscribe(host, server.url("/feed.xml"), 2);
		PodcastArtworkActivity artwork = openArtwork(host);
		EditText url = (EditText) artwork.findViewById(R.id.url);
		// Before any change the field shows the feed's own artwork address.
		assertEquals(server.url("/art.png"), url.getText().toString());
		url.setText(server.url("/big.png"));
		artwork.findViewById(R.id.okButton).performClick();
		// settle lets the save run before the screen is checked for finishing.
		host.settle();
		assertTrue(artwork.isFinishing());
		// The new id is read from the app's in-memory podcast; the next two checks show the bitmap
		// record carries the new URL and the stored podcast points at the same id.
		long id = app.getPodcast(podcast.getKey()).getThumbnailId();
		assertEquals(server.url("/big.png"), db.getBitmapById(id).getName());
		assertEquals(id, db.getPodcastById(podcast.getKey()).getThumbnailId());
		// the lists already open fetch the new artwork; the list below opens once it is stored
		host.waitFor(() -> db.getBitmapById(id).isEnabled(), 10000);

		// Opened only after the bitmap is enabled, so this list loads the new artwork directly.
		ImageView row = listArtwork(host);
		assertTrue(shows(row, id, ImageType.GRID_MODE_THUMBNAIL));
		// The cached file is named after the bitmap id and the URL's last segment: an id of 7 for
		// /big.png gives 7_big.png.
		File cached = new File(StorageHelper.getThumbnailFolder(), id + "_big.png");
		assertArrayEquals(big, Files.readAllBytes(cached.toPath()));

		long episode = db.getEpisodesOfPodcast(podcast.getKey()).get(0).getKey();
		// The player opens on the podcast's first listed episode, through the same intent the app
		// builds.
		AudioPlayerActivity player = host.start(AudioPlayerActivity.class, ActivityHelper.createPlayerIntent(app, episode, true, false, false, false));
		ImageView cover = (ImageView) find(player.getWindow().getDecorView(), R.id.thumbnail);
		assertTrue(shows(loaded(host, cover), id, ImageType.HIGH_RES));
		// A single request for /big.png across the list and the player shows the later displays
		// reuse the cached file instead of fetching it again.
		assertEquals(1, server.count("/big.png"));
	}

	@Test
	public void anImagePickedInTheBrowserIsCopiedAsTheArtworkAndAnEmptyUrlGoesBackToThePlaceholder() throws Exception {
		Host host = new Host();
		host.launch();
		Podcast podcast = SubscribeTest.subscribe(host, server.url("/feed.xml"), 2);
		// An image named cover.jpg holding the PNG bytes, with a text file beside it in a Pictures
		// folder, so the browser's listing can be shown to hold only the image.
		File image = new File(StorageHelper.getPodcastFolder(), "Pictures/cover.jpg");
		image.getParentFile().mkdirs();
		Files.write(image.toPath(), big);
		OpmlTest.write(new File(image.getParentFile(), "notes.txt"), "x");
		PodcastArtworkActivity artwork = openArtwork(host);
		artwork.findViewById(R.id.browseButton).performClick();
		// The browse button starts the browser for a result; its recorded intent starts the
		// browser and later carries the result back.
		ShadowActivity.IntentForResult browse = shadowOf(artwork).getNextStartedActivityForResult();
		BitmapFileBrowserActivity browser = host.start(BitmapFileBrowserActivity.class, browse.intent);
		ListView files = (ListView) browser.findViewById(R.id.list);
		// Opens Pictures by finding the row whose texts are exactly that one name.
		shadowOf(files).performItemClick(SubscribeTest.rows(files).indexOf(Collections.singletonList("Pictures")));
		assertEquals(Arrays.asList(Arrays.asList(".."), Arrays.asList("cover.jpg")), SubscribeTest.rows(files));
		// Row 0 is the parent entry "..", so row 1 is cover.jpg.
		shadowOf(files).performItemClick(1);
		// Robolectric doesn't route results between activities, so the browser's result code and
		// intent are handed to the artwork screen by hand.
		shadowOf(artwork).receiveResult(browse.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
		host.settle();
		// The picked file's path goes into the same field a web address uses.
		assertEquals(image.getPath(), ((EditText) artwork.findViewById(R.id.url)).getText().toString());
		artwork.findViewById(R.id.okButton).performClick();
		host.settle();
		long id = app.getPodcast(podcast.getKey()).getThumbnailId();
		assertEquals(image.getPath(), db.getBitmapById(id).getName());
		ImageView row = listArtwork(host);
		assertTrue(shows(row, id, ImageType.GRID_MODE_THUMBNAIL));
		// A picked file is copied into the thumbnail folder under the id, _customThumbnail_ and
		// its own name, byte for byte.
		assertArrayEquals(big, Files.readAllBytes(new File(StorageHelper.getThumbnailFolder(), id + "_customThumbnail_cover.jpg").toPath()));

		artwork = openArtwork(host);
		// The clear item empties the field; confirming with it empty sets the thumbnail id to -1.
		shadowOf(artwork).clickMenuItem(R.id.clear);
		artwork.findViewById(R.id.okButton).performClick();
		host.settle();
		assertEquals(-1, app.getPodcast(podcast.getKey()).getThumbnailId());
		PodcastListActivity list = SubscribeTest.podcastList(host);
		View first = ((AbsListView) list.findViewById(android.R.id.list)).getChildAt(0);
		// No CacheableBitmapDrawable in the row means no artwork was loaded for it.
		assertFalse(((ImageView) first.findViewById(R.id.thumbnail)).getDrawable() instanceof CacheableBitmapDrawable);
		// the title stands in for the artwork
		assertEquals(Arrays.asList("Loopback Radio", "2", "Loopback Radio"), StartApp.texts(first));
	}

	@Test
	public void atStartTheArtworkFolderIsHiddenFromMediaAppsAndTheFlaggedCleanupDeletesArtworkNoLongerUsed() throws Exception {
		Host host = new Host();
		host.launch();
		Podcast podcast = SubscribeTest.subscribe(host, server.url("/feed.xml"), 2);
		PodcastArtworkActivity artwork = openArtwork(host);
		((EditText) artwork.findViewById(R.id.url)).setText(server.url("/big.png"));
		artwork.findViewById(R.id.okButton).performClick();
		host.settle();
		long id = app.getPodcast(podcast.getKey()).getThumbnailId();
		// Waiting for the list artwork makes sure the new file is written before the folder is
		// listed.
		listArtwork(host);
		File thumbnails = new File(StorageHelper.getThumbnailFolder());
		// A file that no bitmap record names, to show the cleanup removes more than the replaced
		// artwork.
		OpmlTest.write(new File(thumbnails, "stray.png"), "x");
		// Before the cleanup the folder holds the feed's own artwork (bitmap id 1), the custom one
		// and the stray file, with no .nomedia yet.
		assertEquals(new HashSet<String>(Arrays.asList("1_art.png", id + "_big.png", "stray.png")), new HashSet<String>(Arrays.asList(thumbnails.list())));

		// 2 s after the start the folder gets its .nomedia; the cleanup runs at 30 s, only while a change asked for it
		AppPreferences.setNeedThumbnailCleanup(true);
		// Moves the main looper's clock past 30 s, so the tasks posted for 2 s and 30 s after the
		// start both run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		// Even after the clock moves, the test still polls for the stray file to go rather than
		// checking at once.
		host.waitFor(() -> !new File(thumbnails, "stray.png").exists(), 5000);
		// Only the artwork in use and the marker file remain, and the feed's replaced artwork lost
		// its database record too.
		assertEquals(new HashSet<String>(Arrays.asList(id + "_big.png", ".nomedia")), new HashSet<String>(Arrays.asList(thumbnails.list())));
		assertNull(db.getBitmapById(1));
	}
}
