/*
 * Covers OPML import from a file picked in the app's file browser and from view intents over HTTP
 * or on local storage. It also covers export from the registered-podcasts screen and from
 * settings. Each test instance starts a FeedServer serving two RSS feeds and an image, and stops
 * it after the test. importing starts the import screen and waits for its first toast, which comes
 * once detection ends. checklist renders each adapter row to read its texts and tick. Going back
 * from the checklist subscribes the ticked feeds, and the count in the toast leaves out feeds
 * already subscribed.
 */
package com.velbero.podcast.addict.v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import com.velbero.podcast.addict.v2.activity.FileBrowserActivity;
import com.velbero.podcast.addict.v2.activity.NewPodcastsActivity;
import com.velbero.podcast.addict.v2.activity.OPMLImportResultActivity;
import com.velbero.podcast.addict.v2.activity.PreferencesActivity;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.util.StorageHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Importing subscriptions from an OPML file or URL, and exporting them as OPML. */
@RunWith(RobolectricTestRunner.class)
public class OpmlTest {

	/**
	 * JUnit builds a new instance for each test method, so each test gets its own server, stopped
	 * in stop.
	 */
	final FeedServer server;
	final PodcastDatabase db = PodcastAddictApplication.getInstance().getDatabase();

	public OpmlTest() throws Exception {
		server = new FeedServer();
		// feed.xml has two items, matching the two episodes subscribe waits for.
		server.put("/feed.xml", SubscribeTest.feed(server, SubscribeTest.ITEM2 + SubscribeTest.ITEM1), "application/rss+xml");
		// The same feed with one item and another title, so the two feeds are told apart by title
		// in the checklist and database.
		server.put("/bee.xml", SubscribeTest.feed(server, SubscribeTest.ITEM1).replace("Loopback Radio", "Bee Radio"), "application/rss+xml");
		server.put("/art.png", SubscribeTest.PNG, "image/png", null, null);
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Wraps outline markup in a minimal OPML 1.1 document with a head title.
	 */
	static String opml(String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><opml version=\"1.1\"><head><title>Mine</title></head><body>" + body + "</body></opml>";
	}

	/**
	 * Parent folders are created first, since the browse root or Download folder may not exist
	 * yet; the file is returned for use in an intent.
	 */
	static File write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return file;
	}

	/** Each row of the import checklist: title, feed URL and its tick. */
	static List<String> checklist(ListView list) {
		// getView with no recycled view builds each row afresh, so rows are read even though no
		// layout pass places them. A row reads like "[Bee, <feed url>] [ ]".
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(StartApp.texts(row) + (((CheckBox) row.findViewById(R.id.registrationCheckBox)).isChecked() ? " [x]" : " [ ]"));
		}
		return rows;
	}

	static OPMLImportResultActivity importing(Host host, Intent intent) throws Exception {
		// Cleared so a toast from earlier in the test cannot satisfy the wait at once.
		ShadowToast.reset();
		OPMLImportResultActivity screen = host.start(OPMLImportResultActivity.class, intent);
		// The screen shows its detection toast only when parsing ends, so this waits for the list
		// to be filled.
		host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
		return screen;
	}

	@Test
	public void theOpmlItemOpensTheBrowserAndLeavingTheChecklistSubscribesTheTickedFeeds() throws Exception {
		Host host = new Host();
		host.launch();
		NewPodcastsActivity activity = host.start(NewPodcastsActivity.class, new Intent());
		shadowOf((GridView) activity.findViewById(R.id.gridView)).performItemClick(5);
		Intent browse = shadowOf(activity).getNextStartedActivity();
		File folder = new File(browse.getStringExtra("rootFolder"));
		write(new File(folder, "subs.OPML"), opml("<outline text=\"Loopback\" type=\"rss\" xmlUrl=\"" + server.url("/feed.xml") + "\"/>"
				+ "<outline text=\"Bee\" xmlUrl=\"" + server.url("/bee.xml") + "\"/>"));
		write(new File(folder, "notes.txt"), "x");
		write(new File(folder, ".hidden.opml"), "x");
		assertTrue(new File(folder, "Old").mkdir());
		FileBrowserActivity browser = host.start(FileBrowserActivity.class, browse);
		ListView files = (ListView) browser.findViewById(R.id.list);
		// notes.txt and .hidden.opml are absent; the folder comes before the file.
		assertEquals(Arrays.asList(Arrays.asList(".."), Arrays.asList("Old"), Arrays.asList("subs.OPML")), SubscribeTest.rows(files));
		// Position 2 is subs.OPML in the listing just checked.
		shadowOf(files).performItemClick(2);

		OPMLImportResultActivity result = importing(host, shadowOf(browser).getNextStartedActivity());
		assertTrue(browser.isFinishing());
		assertEquals("2 podcasts detected", ShadowToast.getTextOfLatestToast());
		ListView rows = (ListView) result.findViewById(R.id.listView);
		// Bee is listed first although the file lists Loopback first.
		assertEquals(Arrays.asList("[Bee, " + server.url("/bee.xml") + "] [ ]", "[Loopback, " + server.url("/feed.xml") + "] [ ]"), checklist(rows));
		// A row click toggles its tick.
		shadowOf(rows).performItemClick(0);
		assertEquals("[Bee, " + server.url("/bee.xml") + "] [x]", checklist(rows).get(0));
		result.onBackPressed();
		// Also waits for Bee's single episode to be fetched, so the subscription is complete
		// before its title is read.
		host.waitFor(() -> ShadowToast.showedToast("1 podcast added") && db.getPodcastByFeedUrl(server.url("/bee.xml")) != null
				&& db.getEpisodesOfPodcast(db.getPodcastByFeedUrl(server.url("/bee.xml")).getKey()).size() == 1, 15000);
		assertTrue(result.isFinishing());
		assertEquals("Bee Radio", db.getPodcastByFeedUrl(server.url("/bee.xml")).getTitle());
		// The unticked feed is not subscribed.
		assertNull(db.getPodcastByFeedUrl(server.url("/feed.xml")));
	}

	@Test
	public void viewIntentsImportFeedOutlinesOnlyAndOtherDocumentsGetTheInvalidFileAnswer() throws Exception {
		server.put("/subs.opml", opml("<outline text=\"Group\"><outline title=\"Loopback\" text=\"ignored\" type=\"RSS\" xmlUrl=\"" + server.url("/feed.xml") + "\"/>"
				+ "<outline text=\"Bee\" url=\"" + server.url("/bee.xml") + "\"/>"
				+ "<outline text=\"Site\" type=\"link\" url=\"" + server.url("/") + "\"/></outline>"), "text/x-opml");
		Host host = new Host();
		host.launch();
		SubscribeTest.subscribe(host, server.url("/feed.xml"), 2);
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(server.url("/subs.opml")));
		// The manifest sends a view intent for this http URL to the import screen.
		assertEquals(OPMLImportResultActivity.class.getName(), PodcastAddictApplication.getInstance().getPackageManager().resolveActivity(view, 0).activityInfo.name);
		OPMLImportResultActivity result = importing(host, view);
		ListView rows = (ListView) result.findViewById(R.id.listView);
		// the group outline has no feed URL and the link outline is not a feed: neither is listed; the subscribed feed is ticked
		assertEquals(Arrays.asList("[Bee, " + server.url("/bee.xml") + "] [ ]", "[Loopback, " + server.url("/feed.xml") + "] [x]"), checklist(rows));
		shadowOf(result).clickMenuItem(R.id.selectAll);
		assertEquals(Arrays.asList("[Bee, " + server.url("/bee.xml") + "] [x]", "[Loopback, " + server.url("/feed.xml") + "] [x]"), checklist(rows));
		result.onBackPressed();
		// Both feeds are ticked, but only Bee is new, so one podcast is added.
		host.waitFor(() -> ShadowToast.showedToast("1 podcast added"), 15000);

		// RSS content under an .opml name in the Download folder.
		File rss = write(new File(Environment.getExternalStorageDirectory(), "Download/feed.opml"), SubscribeTest.feed(server, SubscribeTest.ITEM1));
		Intent file = new Intent(Intent.ACTION_VIEW, Uri.fromFile(rss));
		assertEquals(OPMLImportResultActivity.class.getName(), PodcastAddictApplication.getInstance().getPackageManager().resolveActivity(file, 0).activityInfo.name);
		assertEquals(0, ((ListView) importing(host, file).findViewById(R.id.listView)).getAdapter().getCount());
		assertEquals("Invalid OPML file", ShadowToast.getTextOfLatestToast());
		// /gone.opml was never put on the server, and this failure ends in the count toast, not
		// the invalid-file one.
		importing(host, new Intent(Intent.ACTION_VIEW, Uri.parse(server.url("/gone.opml"))));
		assertEquals("0 podcasts detected", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exportWritesTheSubscriptionsAsOpmlInTheBackupFolderAndOffersToShareIt() throws Exception {
		Host host = new Host();
		host.launch();
		SubscribeTest.subscribe(host, server.url("/feed.xml"), 2);
		NewPodcastsActivity activity = host.start(NewPodcastsActivity.class, new Intent());
		shadowOf((GridView) activity.findViewById(R.id.gridView)).performItemClick(7);
		Intent subscriptions = shadowOf(activity).getNextStartedActivity();
		// The screen class is taken from the started intent rather than named here.
		Activity registered = host.start(Class.forName(subscriptions.getComponent().getClassName()).asSubclass(Activity.class), subscriptions);
		shadowOf(registered).clickMenuItem(R.id.opmlExport);
		// The export runs in the background; the wait ends once the latest dialog shows the Share
		// button.
		host.waitFor(() -> ShadowDialog.getLatestDialog() != null && SettingsTest.texts(ShadowDialog.getLatestDialog()).contains("Share"), 5000);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The second text of the dialog, as SettingsTest.texts lists it, is the message with the
		// path.
		String message = SettingsTest.texts(dialog).get(1);
		String path = message.substring("Subscriptions exported to ".length());
		// The name ends with a four-digit year, two-digit month and day, and six time digits.
		assertTrue(path, path.matches(StorageHelper.getBackupFolder() + "/PodcastAddict_export_\\d{4}-\\d\\d-\\d\\d_\\d{6}\\.opml"));
		String written = new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
		// The outline keeps the feed's title, its type and its site link as htmlUrl.
		assertTrue(written, written.contains("<outline text=\"Loopback Radio\" type=\"rss\" xmlUrl=\"" + server.url("/feed.xml") + "\" htmlUrl=\"http://example.invalid/\" />"));
		// The neutral button is Share.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		host.settle();
		Intent chooser = shadowOf(registered).getNextStartedActivity();
		// A chooser carries the intent it offers in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));

		// the exported file reads back as the same, already subscribed, feed
		OPMLImportResultActivity back = importing(host, new Intent(registered, OPMLImportResultActivity.class).putExtra("file", path));
		// Read from the "file" extra; the feed is already subscribed, so its row starts ticked.
		assertEquals(Arrays.asList("[Loopback Radio, " + server.url("/feed.xml") + "] [x]"), checklist((ListView) back.findViewById(R.id.listView)));

		// the settings' export does the same
		PreferencesActivity settings = SettingsTest.openSettings(host).get();
		SettingsTest.click(settings, "pref_backup");
		// The path after the message prefix starts with the same folder and name as the menu
		// export.
		assertTrue(SettingsTest.texts(ShadowDialog.getLatestDialog()).get(1).startsWith("Subscriptions exported to " + StorageHelper.getBackupFolder() + "/PodcastAddict_export_"));
	}
}
