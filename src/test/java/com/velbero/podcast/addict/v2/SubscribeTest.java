/*
 * Tests subscribing to RSS feeds served by a local FeedServer, and how the feed's items become
 * episodes. Each instance builds its own server with a two-item feed and artwork. The feed is made
 * from the HEAD, item and TAIL pieces with BASE swapped for the server's address, and single tests
 * replace it before subscribing. The static helpers, which other tests reuse too, drive the
 * add-feed dialog, context menus and lists through Host. subscribe waits until the episodes are
 * stored and the update's toast has shown, so callers can check the database right after it
 * returns.
 */
package com.velbero.podcast.addict.v2;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velbero.podcast.addict.v2.activity.NewPodcastsActivity;
import com.velbero.podcast.addict.v2.activity.PodcastListActivity;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.Podcast;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a podcast by its feed URL, and the feed parsing it rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshProcessApplication.class)
public class SubscribeTest {

	/**
	 * BASE stands for the server's address, so the self link and the artwork point back at the
	 * server.
	 */
	static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\""
			+ " xmlns:media=\"http://search.yahoo.com/mrss/\" xmlns:atom=\"http://www.w3.org/2005/Atom\"><channel>"
			+ "<title>Loopback Radio</title><link>http://example.invalid/</link><description>All about loops</description>"
			+ "<atom:link href=\"BASE/feed.xml\" rel=\"self\" type=\"application/rss+xml\"/>"
			+ "<language>en</language><itunes:author>Ann</itunes:author><itunes:category text=\"Technology\"/><itunes:image href=\"BASE/art.png\"/>";
	/**
	 * An enclosure with a minutes:seconds duration and a byte length of 2345.
	 */
	static final String ITEM2 = "<item><title>Second</title><pubDate>Tue, 02 Jan 2024 10:00:00 GMT</pubDate><guid>ep-2</guid>"
			+ "<description>The second one</description><itunes:duration>12:34</itunes:duration>"
			+ "<enclosure url=\"BASE/ep2.mp3\" type=\"audio/mpeg\" length=\"2345\"/></item>";
	/**
	 * There is no enclosure here, only a media:content with both fileSize and length. The duration
	 * is given in plain seconds: 3723 = 1 h 2 min 3 s, shown as 01:02:03 in the parse test.
	 */
	static final String ITEM1 = "<item><title>First</title><pubDate>Mon, 01 Jan 2024 10:00:00 GMT</pubDate><guid>ep-1</guid>"
			+ "<description>The first one</description><itunes:duration>3723</itunes:duration>"
			+ "<media:content url=\"BASE/ep1.mp4\" type=\"video/mp4\" fileSize=\"99\" length=\"4567\"/></item>";
	static final String TAIL = "</channel></rss>";
	/**
	 * The image bytes the server returns for the artwork URL.
	 */
	static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

	final FeedServer server;
	final PodcastDatabase db = PodcastAddictApplication.getInstance().getDatabase();

	public SubscribeTest() throws Exception {
		server = new FeedServer();
		server.put("/feed.xml", feed(server, ITEM2 + ITEM1), "application/rss+xml");
		server.put("/art.png", PNG, "image/png", null, null);
	}

	@After
	public void stop() {
		server.stop();
	}

	static String feed(FeedServer server, String items) {
		// Every BASE in the pieces becomes server.url(""), so every link in the feed leads to this
		// server.
		return (HEAD + items + TAIL).replace("BASE", server.url(""));
	}

	/** Opens the podcast list once its rows are in (see startTaskEnded). */
	static PodcastListActivity podcastList(Host host) throws Exception {
		return startTaskEnded(host, host.start(PodcastListActivity.class, new Intent()));
	}

	/**
	 * Waits for the podcast list's start task: after an install or an upgrade the list runs it in
	 * the background and stays empty until it has ended.
	 */
	static PodcastListActivity startTaskEnded(Host host, final PodcastListActivity list) throws Exception {
		// A null retained state also counts as done, and the wait lasts up to 20 seconds.
		host.waitFor(() -> list.getRetainedState() == null || list.getRetainedState().isFinished(), 20000);
		return list;
	}

	/** Types the URL (when given) into the add-feed dialog shown last, and presses Add. */
	static void addFromDialog(Host host, String url) throws Exception {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// With null, the dialog keeps the text it was opened with, as happens for a feed link.
		if (url != null) {
			((EditText) dialog.findViewById(R.id.urlEditText)).setText(url);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
	}

	static void clickPositive(Host host) throws Exception {
		// Settling first lets the dialog in question be shown before it is taken as the latest
		// one.
		host.settle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
	}

	/** Long-presses a row of a list and picks an item of the context menu that opens. */
	static void contextMenu(Host host, AbsListView list, int position, int itemId) throws Exception {
		// getChildAt counts only the rows laid out, so position equals the adapter position only
		// while the list is not scrolled.
		list.showContextMenuForChild(list.getChildAt(position));
		host.settle();
		// Robolectric shows the context menu as a dialog whose list holds the MenuItems, and the
		// item is matched by its id rather than its place.
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
				shadowOf(items).performItemClick(i);
				host.settle();
				return;
			}
		}
		throw new AssertionError("no such context menu item");
	}

	/** The texts of each row a list's (or spinner's) adapter holds now. */
	static List<List<String>> rows(AdapterView<?> list) {
		List<List<String>> rows = new ArrayList<List<String>>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A new view is built for each row, with no convertView, and only its visible texts
			// are kept.
			rows.add(StartApp.texts(adapter.getView(i, null, list)));
		}
		return rows;
	}

	/**
	 * Subscribes to a feed as a user does through a feed:// link, and waits for its episodes and for
	 * the end of the update that fetched them (the service's "N new episodes" toast).
	 */
	static Podcast subscribe(Host host, final String url, final int episodes) throws Exception {
		host.start(NewPodcastsActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url.replace("http://", "feed://"))));
		addFromDialog(host, null);
		final PodcastAddictApplication app = PodcastAddictApplication.getInstance();
		final PodcastDatabase db = app.getDatabase();
		// Done once the podcast and all its episodes are stored and the toast has shown. The toast
		// gives the count of new episodes across all subscriptions plus the singular or plural
		// string, so a count of 2 means "2 " followed by the newEpisodes string. The wait lasts up
		// to 15 seconds.
		host.waitFor(() -> {
			Podcast p = db.getPodcastByFeedUrl(url);
			long count = db.countNewEpisodesOfSubscribed();
			return p != null && db.getEpisodesOfPodcast(p.getKey()).size() == episodes
					&& ShadowToast.showedToast(count + " " + app.getString(count == 1 ? R.string.newEpisode : R.string.newEpisodes));
		}, 15000);
		return db.getPodcastByFeedUrl(url);
	}

	@Test
	public void addFeedFromTheDialogStoresThePodcastFetchesItsArtworkAndListsIt() throws Exception {
		Host host = new Host();
		host.launch();
		NewPodcastsActivity activity = host.start(NewPodcastsActivity.class, new Intent());
		// The grid's item at position 1 opens the add-feed dialog that this test then fills in.
		shadowOf((GridView) activity.findViewById(R.id.gridView)).performItemClick(1);
		host.settle();
		addFromDialog(host, server.url("/feed.xml"));
		host.waitFor(() -> {
			Podcast p = db.getPodcastByFeedUrl(server.url("/feed.xml"));
			// The artwork counts as fetched once its bitmap record is enabled.
			return p != null && db.getEpisodesOfPodcast(p.getKey()).size() == 2 && db.getBitmapById(p.getThumbnailId()).isEnabled();
		}, 15000);
		Podcast p = db.getPodcastByFeedUrl(server.url("/feed.xml"));
		assertEquals("Loopback Radio", p.getTitle());
		assertEquals(server.url("/art.png"), db.getBitmapById(p.getThumbnailId()).getName());
		PodcastListActivity list = podcastList(host);
		// A single row is expected: the episode count 2 and the title.
		assertEquals(Arrays.asList(Arrays.asList("2", "Loopback Radio")), rows((AbsListView) list.findViewById(android.R.id.list)));
	}

	@Test
	public void feedLinksOfEachSchemeOpenTheAddDialogOnTheHttpUrl() throws Exception {
		Host host = new Host();
		host.launch();
		String http = server.url("/feed.xml");
		for (String link : new String[] { "feed://", "itpc://", "pcast://", "podcast://", "http://" }) {
			Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(http.replace("http://", link)));
			// The package manager must send each scheme to the add activity, and the scheme is the
			// failure message.
			assertEquals(link, NewPodcastsActivity.class.getName(), PodcastAddictApplication.getInstance().getPackageManager().resolveActivity(view, 0).activityInfo.name);
			host.start(NewPodcastsActivity.class, view);
			// Whatever the scheme, the dialog shows the http URL.
			assertEquals(link, http, ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.urlEditText)).getText().toString());
		}
		// Only the last dialog opened is submitted, and one subscription is expected.
		addFromDialog(host, null);
		host.waitFor(() -> db.getPodcastByFeedUrl(server.url("/feed.xml")) != null, 15000);
	}

	@Test
	public void eachItemGivesAnEpisodeWithItsRssAndItunesFieldsOnceByGuid() throws Exception {
		String noGuid = "<item><title>Bonus</title><pubDate>Sun, 31 Dec 2023 10:00:00 GMT</pubDate><enclosure url=\"BASE/bonus.mp3\" type=\"audio/mpeg\" length=\"7\"/></item>";
		// Four items in all. The second copy of ITEM1 shares guid ep-1 and differs only in its
		// title, and the bonus item has no guid, description or duration.
		server.put("/feed.xml", feed(server, ITEM2 + ITEM1 + ITEM1.replace("First", "First again") + noGuid), "application/rss+xml");
		Host host = new Host();
		host.launch();
		// Three episodes are expected, because the repeated guid is not stored twice.
		Podcast podcast = subscribe(host, server.url("/feed.xml"), 3);
		List<String> seen = new ArrayList<String>();
		for (Episode summary : db.getEpisodesOfPodcast(podcast.getKey())) {
			Episode e = db.getEpisodeById(summary.getKey());
			seen.add(e.getTitle() + "|" + e.getPubDate() + "|" + e.getDownloadUrl() + "|" + e.getMimeType() + "|" + e.getSize()
					+ "|" + e.getDurationText() + "|" + e.getDescription() + "|" + e.getGuid());
		}
		String base = server.url("");
		// Listed from the oldest publication time. The repeat's title "First again" never appears,
		// and the guid-less item takes its enclosure URL as its guid and shows --:-- as its
		// duration. ITEM1's size is its length, 4567, not its fileSize.
		assertEquals(Arrays.asList(
				"Bonus|1704016800000|" + base + "/bonus.mp3|audio/mpeg|7|--:--|null|" + base + "/bonus.mp3",
				"First|1704103200000|" + base + "/ep1.mp4|video/mp4|4567|01:02:03|The first one|ep-1",
				"Second|1704189600000|" + base + "/ep2.mp3|audio/mpeg|2345|12:34|The second one|ep-2"), seen);
	}

	@Test
	public void anItemKeepsOnlyItsOwnAuthorAndCategories() throws Exception {
		// Only the second episode gets an author and two categories.
		String tagged = ITEM2.replace("</item>", "<author>Zed</author><category>news</category><category>tech</category></item>");
		server.put("/feed.xml", feed(server, tagged + ITEM1), "application/rss+xml");
		Host host = new Host();
		host.launch();
		Podcast podcast = subscribe(host, server.url("/feed.xml"), 2);
		List<String> seen = new ArrayList<String>();
		for (Episode summary : db.getEpisodesOfPodcast(podcast.getKey())) {
			Episode e = db.getEpisodeById(summary.getKey());
			seen.add(e.getTitle() + "|" + e.getCreator() + "|" + e.getCategories());
		}
		// The channel's itunes:author and category are not copied to the first item, and an item's
		// categories are joined with a comma and a space.
		assertEquals(Arrays.asList("First|null|null", "Second|Zed|news, tech"), seen);
	}

	@Test
	public void aFeedServedOnlyAtItsAddressWithTheTrailingSlashIsSubscribed() throws Exception {
		// The feed exists only at /slash/, and its self link is rewritten to that address.
		server.put("/slash/", feed(server, ITEM2).replace("/feed.xml\"", "/slash/\""), "application/rss+xml");
		Host host = new Host();
		host.launch();
		assertEquals("Loopback Radio", subscribe(host, server.url("/slash/"), 1).getTitle());
	}

	@Test
	public void aFeedDeclaringItsEncodingOnlyInItsXmlPrologIsReadInThatEncoding() throws Exception {
		// The prolog names ISO-8859-1 and the bytes are written in that charset, where é is a
		// single byte, while the text/xml content type names no charset.
		String latin = feed(server, ITEM2).replace("UTF-8", "ISO-8859-1").replace("Loopback Radio", "Caf\u00e9 Radio");
		server.put("/latin.xml", latin.getBytes("ISO-8859-1"), "text/xml", null, null);
		Host host = new Host();
		host.launch();
		assertEquals("Caf\u00e9 Radio", subscribe(host, server.url("/latin.xml"), 1).getTitle());
	}

	@Test
	public void anEmptyFieldAddsNothingAndAPageThatIsNotAFeedIsListedWithItsErrorFlag() throws Exception {
		server.put("/page.html", "<html><body><p>Hello</p></body></html>", "text/html");
		Host host = new Host();
		host.launch();
		NewPodcastsActivity activity = host.start(NewPodcastsActivity.class, new Intent());
		shadowOf((GridView) activity.findViewById(R.id.gridView)).performItemClick(1);
		host.settle();
		// With an empty URL, the app still toasts one podcast added but stores none.
		addFromDialog(host, "");
		host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
		assertEquals("1 podcast added", ShadowToast.getTextOfLatestToast());
		assertTrue(PodcastAddictApplication.getInstance().getPodcasts().isEmpty());

		shadowOf((GridView) activity.findViewById(R.id.gridView)).performItemClick(1);
		host.settle();
		addFromDialog(host, server.url("/page.html"));
		// Waits until the page has been requested at least twice and some podcast has update
		// status DONE.
		host.waitFor(() -> server.count("/page.html") >= 2 && !db.getPodcastIdsByUpdateStatus(UpdateStatus.DONE, false).isEmpty(), 15000);
		Podcast p = db.getPodcastByFeedUrl(server.url("/page.html"));
		// The page is kept as a podcast with no episodes.
		assertEquals(0, db.getEpisodesOfPodcast(p.getKey()).size());
		PodcastListActivity list = podcastList(host);
		AbsListView rows = (AbsListView) list.findViewById(android.R.id.list);
		View row = ((ListAdapter) rows.getAdapter()).getView(0, null, rows);
		// The page's row in the podcast list shows the error flag.
		assertEquals(View.VISIBLE, row.findViewById(R.id.errorPodcastFlag).getVisibility());
	}
}
