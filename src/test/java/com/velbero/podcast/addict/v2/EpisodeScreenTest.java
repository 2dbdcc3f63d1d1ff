/*
 * Robolectric tests that open an episode from a podcast's episode list and check the episode
 * pager, its menu actions and its handling of an index outside the episode list. Each test
 * instance starts a loopback FeedServer with a three-item feed, and the @After method stops it.
 * The first test pages from Second to Alpha, then drives every menu item through pick(), which
 * builds the menu the way the system does before selecting an item. The second test checks that an
 * episode index past the end of the id list closes the screen with a toast.
 */
package com.velbero.podcast.addict.v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.RatingBar;

import com.velbero.podcast.addict.v2.activity.EpisodeActivity;
import com.velbero.podcast.addict.v2.activity.EpisodeListActivity;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.util.StorageHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The episode screen and its actions. */
@RunWith(RobolectricTestRunner.class)
public class EpisodeScreenTest {

	/**
	 * Replaces ITEM3's closing tag, so it adds a link and an HTML content:encoded body to that
	 * item and then closes the item again.
	 */
	static final String NOTES = "<link>http://example.invalid/alpha</link><content:encoded xmlns:content=\"http://purl.org/rss/1.0/modules/content/\">"
			+ "<![CDATA[<p>Alpha <b>notes</b></p>]]></content:encoded></item>";

	/**
	 * JUnit makes a new instance for each test, so each test gets its own server and port.
	 */
	final FeedServer server;
	final PodcastDatabase db = PodcastAddictApplication.getInstance().getDatabase();

	public EpisodeScreenTest() throws Exception {
		server = new FeedServer();
		// The feed lists Alpha (ITEM3 with NOTES), Second and First in that order, and the test
		// looks up ids in that same order.
		server.put("/feed.xml", SubscribeTest.feed(server, EpisodeListTest.ITEM3.replace("</item>", NOTES) + SubscribeTest.ITEM2 + SubscribeTest.ITEM1), "application/rss+xml");
	}

	@After
	public void stop() {
		server.stop();
	}

	/** The options menu as the system builds it when it is shown. */
	static Menu menu(Activity activity) {
		// Both callbacks run so that visibility set in onPrepareOptionsMenu applies to the items
		// pick() checks.
		Menu menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	/** Picks a visible item of the options menu; returns the intent it starts, the one inside a chooser. */
	static Intent pick(Host host, Activity activity, int id) throws Exception {
		Menu menu = menu(activity);
		// The assertion message is the item's resource entry name, so a hidden item is named in
		// the failure.
		assertTrue(activity.getResources().getResourceEntryName(id), menu.findItem(id).isVisible());
		activity.onOptionsItemSelected(menu.findItem(id));
		// Lets posted work such as dialogs and started activities finish before the started intent
		// is read.
		host.settle();
		Intent started = shadowOf(activity).getNextStartedActivity();
		// Share actions arrive wrapped in a chooser, so the inner EXTRA_INTENT is returned. The
		// result is null when the item started nothing.
		return started != null && Intent.ACTION_CHOOSER.equals(started.getAction()) ? (Intent) started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
	}

	@Test
	public void theEpisodeScreenPagesThroughTheListAndActsOnTheEpisodeShown() throws Exception {
		Host host = new Host();
		EpisodeListActivity list = host.start(EpisodeListActivity.class, EpisodeListTest.tapPodcast(host, server, 3));
		final List<Long> ids = EpisodeListTest.ids(db, list.getCurrentPodcast().getKey(), "Alpha", "Second", "First");
		Episode alpha = db.getEpisodeById(ids.get(0));
		// Alpha gets a local file, which the file share and external player actions below point
		// at.
		EpisodeListTest.downloaded(list.getCurrentPodcast(), alpha);
		// Position 1 is Second. The intent carries all three ids plus index 1, so the pager can
		// swipe across the whole list.
		shadowOf((AbsListView) list.findViewById(android.R.id.list)).performItemClick(1);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(ids, open.getSerializableExtra("episodeIds"));
		assertEquals(1, open.getIntExtra("episodeIndex", -1));
		EpisodeActivity screen = host.start(EpisodeActivity.class, open);
		ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPager);
		// One pager page per id in the intent.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("Second", screen.getTitle().toString());
		// Pages are looked up by an id equal to their position. subList(1, 6) skips the first text
		// and keeps title, podcast name, date, duration and size.
		assertEquals(Arrays.asList("Second", "Loopback Radio", "1/2/24", "12:34", "2.29 KB"), StartApp.texts(pager.findViewById(1)).subList(1, 6));
		// an episode seen is no longer new
		assertFalse(db.getEpisodeById(ids.get(1)).isNew());

		// Moving to page 0 must also change the activity title. settle() lets that update run.
		pager.setCurrentItem(0);
		host.settle();
		View page = pager.findViewById(0);
		assertEquals("Alpha", screen.getTitle().toString());
		assertEquals(Arrays.asList("Alpha", "Loopback Radio", "1/3/24", "0:05", "10 B"), StartApp.texts(page).subList(1, 6));
		// The CDATA HTML reaches the WebView unchanged.
		assertEquals("<p>Alpha <b>notes</b></p>", shadowOf((WebView) page.findViewById(R.id.description)).getLastLoadDataWithBaseURL().data);

		pick(host, screen, R.id.favorite);
		assertTrue(db.getEpisodeById(ids.get(0)).isFavorite());
		// Seen state is written asynchronously, so the test polls for it. Picking the same item a
		// second time clears it again.
		pick(host, screen, R.id.markRead);
		host.waitFor(() -> db.getEpisodeById(ids.get(0)).isSeen(), 5000);
		pick(host, screen, R.id.markRead);
		host.waitFor(() -> !db.getEpisodeById(ids.get(0)).isSeen(), 5000);
		pick(host, screen, R.id.rating);
		// The rating item opens a dialog holding a RatingBar. Confirming it stores the value and
		// refreshes the bar on the current page.
		AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
		((RatingBar) rating.findViewById(R.id.rating)).setRating(4);
		rating.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
		assertEquals(4f, db.getEpisodeById(ids.get(0)).getRating(), 0f);
		assertEquals(4f, ((RatingBar) pager.findViewById(0).findViewById(R.id.rating)).getRating(), 0f);

		// Alpha's enclosure URL on this server. The share, copy and update checks below all expect
		// it.
		String url = server.url("/ep3.mp3");
		Intent share = pick(host, screen, R.id.shareEpisodeURL);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("[Loopback Radio] Alpha => " + url + " via @ShowCatcher", share.getStringExtra(Intent.EXTRA_TEXT));
		share = pick(host, screen, R.id.shareEpisodeDescriptionAsText);
		// The plain-text share puts the enclosure URL after an "Episode: " prefix, then a blank
		// line, then the notes with their tags stripped.
		assertEquals("text/plain|Alpha|Episode: " + url + "\n\nAlpha notes", share.getType() + "|" + share.getStringExtra(Intent.EXTRA_SUBJECT) + "|" + share.getStringExtra(Intent.EXTRA_TEXT));
		share = pick(host, screen, R.id.shareEpisodeDescriptionAsHTML);
		assertEquals("text/html|Alpha", share.getType() + "|" + share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Alpha notes"));
		// The expected local file is the podcast slug's folder plus the episode key with ".mp3".
		String file = StorageHelper.getPodcastFile(list.getCurrentPodcast().getSlug(), alpha.getKey() + ".mp3").getAbsolutePath();
		share = pick(host, screen, R.id.shareEpisodeFile);
		assertEquals(Uri.parse("file://" + file), share.getParcelableExtra(Intent.EXTRA_STREAM));
		Intent external = pick(host, screen, R.id.shareToExternalPlayer);
		// The external player gets ACTION_VIEW on the file URI with the audio/mpeg type.
		assertEquals(Intent.ACTION_VIEW + " file://" + file + " audio/mpeg", external.getAction() + " " + external.getDataString() + " " + external.getType());

		pick(host, screen, R.id.copyEpisodeUrl);
		assertEquals(url, ((ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
		Intent homePage = pick(host, screen, R.id.homePage);
		// Home page opens the item's link element taken from NOTES.
		assertEquals(Intent.ACTION_VIEW + " http://example.invalid/alpha", homePage.getAction() + " " + homePage.getDataString());

		// Republishes the feed with changed notes. updateEpisodeContent must refetch it, store the
		// new HTML, and then reload the WebView of page 0.
		server.put("/feed.xml", SubscribeTest.feed(server, EpisodeListTest.ITEM3.replace("</item>", NOTES.replace("Alpha <b>notes", "Alpha <b>new notes"))
				+ SubscribeTest.ITEM2 + SubscribeTest.ITEM1), "application/rss+xml");
		pick(host, screen, R.id.updateEpisodeContent);
		host.waitFor(() -> db.getEpisodeById(ids.get(0)).getHtmlDescription().contains("new notes"), 10000);
		host.waitFor(() -> shadowOf((WebView) pager.findViewById(0).findViewById(R.id.description)).getLastLoadDataWithBaseURL().data.contains("new notes"), 5000);
	}

	@Test
	public void anIndexOutsideTheGivenEpisodesClosesTheScreenWithAMessage() throws Exception {
		Host host = new Host();
		host.launch();
		SubscribeTest.subscribe(host, server.url("/feed.xml"), 3);
		// An id list of size one allows only index 0, so index 1 is out of range.
		Intent open = ActivityHelper.createEpisodeListIntent(RuntimeEnvironment.getApplication(), Collections.singletonList(1L), 1);
		EpisodeActivity screen = host.start(EpisodeActivity.class, open);
		// The activity calls finish() during start-up instead of showing a page.
		assertTrue(screen.isFinishing());
		assertEquals(screen.getString(R.string.episodeOpeningFailure), ShadowToast.getTextOfLatestToast());
	}
}
