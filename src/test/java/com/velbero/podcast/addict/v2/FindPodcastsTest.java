/*
 * Tests that find podcasts from the "new podcasts" screen against a local directory server. In
 * each test, open taps a grid entry, the test drives the screen that starts, and the outcome is
 * checked against the server's request log and registrations and against the app's database. The
 * server object is static and started only by the first start call; start then resets it and
 * installs its client socket factory before host.launch, so the app's first HTTPS client sees it.
 * Helpers find rows by their shown texts, and the waitFor-based helpers poll for up to 20 seconds
 * while background work finishes.
 */
package com.velbero.podcast.addict.v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.velbero.podcast.addict.v2.activity.DiscoverPodcastActivity;
import com.velbero.podcast.addict.v2.activity.NewPodcastsActivity;
import com.velbero.podcast.addict.v2.activity.PodcastSearchResultActivity;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.fragments.DiscoverPodcastListFragment;
import com.velbero.podcast.addict.v2.fragments.EpisodeSearchFragment;
import com.velbero.podcast.addict.v2.fragments.RegisteredPodcastListFragment;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.fragments.PodcastSearchFragment;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.util.CategoryCatalog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import directory.DirectoryServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Finding podcasts, from the "new podcasts" screen, against the directory stand-in (stubs/directory) that
 * the first test starts on ports 80 and 443 of the address that its host names have in this process (LoopbackHosts). The app's https
 * client takes the JVM's default TLS socket factory once per sandbox, with its first client: these tests get a sandbox
 * of their own (an instrumentedPackages entry that names no class makes it distinct) and set that default to trust
 * the stand-in's certificate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshProcessApplication.class, instrumentedPackages = "com.velbero.podcast.addict.v2.findpodcasts.sandbox")
public class FindPodcastsTest {

	/**
	 * Feed URLs built from this prefix are the keys the tests use to look podcasts up with
	 * db.getPodcastByFeedUrl.
	 */
	static final String FEEDS = "http://podcasts.example/feeds/";
	/**
	 * Static, so it outlives the instance that JUnit creates for each test; start creates and
	 * starts it only while it is still null.
	 */
	static DirectoryServer directory;
	/**
	 * Read once per test instance from the application the runner created for that test.
	 */
	final PodcastDatabase db = PodcastAddictApplication.getInstance().getDatabase();
	Host host;

	@Before
	public void start() throws Exception {
		// Binding the ports again would fail, so only the first test starts the server; later
		// tests reuse it.
		if (directory == null) {
			directory = new DirectoryServer(DirectoryServer.catalogFile());
			// The host name resolves in this process, the server listens on 80 and 443, and the
			// trust store path comes from the javax.net.ssl.trustStore system property.
			directory.start(InetAddress.getByName("ws-host.example"), 80, 443, new File(System.getProperty("javax.net.ssl.trustStore")));
		}
		// Counts such as requests(...) == 1 hold only if each test starts from a cleared server.
		directory.reset();
		// Set before host.launch so that the app creates its clients with this factory in place.
		HttpsURLConnection.setDefaultSSLSocketFactory(directory.clientContext().getSocketFactory());
		host = new Host();
		host.launch();
		// the user's languages, as picked in LanguageSelectionActivity
		PodcastAddictApplication.getInstance().addLanguage("English", "en");
	}

	/** Taps an entry of the "new podcasts" screen and starts the activity it asks for. */
	Activity open(int action) throws Exception {
		// Clears any toast from an earlier step so that later toast checks only see what the new
		// screen shows.
		ShadowToast.reset();
		// A fresh NewPodcastsActivity each time, so the grid is laid out and position action is
		// present.
		NewPodcastsActivity start = host.start(NewPodcastsActivity.class, new Intent());
		// The action is a grid position, for example 0 for the search results screen and 2 for the
		// discover screen, as the callers' casts show.
		shadowOf((GridView) start.findViewById(R.id.gridView)).performItemClick(action);
		// Robolectric only records the intent, so the helper starts the activity it names through
		// host with that same intent.
		Intent next = shadowOf(start).getNextStartedActivity();
		return host.start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	/** The row of a list or grid that shows the text. */
	static View row(View list, String text) {
		// Only the laid-out children are searched, so a row must be on screen to be found.
		ViewGroup group = (ViewGroup) list;
		// Returns the first child whose texts contain the text exactly as one entry, for example
		// "Tech Talk Weekly".
		for (int i = 0; i < group.getChildCount(); i++) {
			if (StartApp.texts(group.getChildAt(i)).contains(text)) {
				return group.getChildAt(i);
			}
		}
		// The failure message lists every text of the list, which shows what was on screen
		// instead.
		throw new AssertionError(text + " not in " + StartApp.texts(list));
	}

	static void tap(View list, String text) {
		View row = row(list, text);
		AbsListView parent = (AbsListView) list;
		// The child index and the adapter position differ once the list scrolls, so the position
		// comes from the view and not from the loop index.
		int position = parent.getPositionForView(row);
		// Passing the adapter's item id makes the click reach the listener as a real tap would.
		parent.performItemClick(row, position, parent.getItemIdAtPosition(position));
	}

	/** The list of the fragment of that type. */
	static <T extends Fragment> View listOf(FragmentActivity activity, Class<T> type) {
		// Fragments whose view is not created yet are skipped, and the first match of the type
		// wins.
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment) && fragment.getView() != null) {
				// Layouts use either R.id.listView or android.R.id.list, so the id that exists in
				// the fragment's view is chosen.
				return fragment.getView().findViewById(fragment.getView().findViewById(R.id.listView) != null ? R.id.listView : android.R.id.list);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** Waits for the discover page of that list to show rows, and gives its list. */
	ViewGroup discoverList(FragmentActivity activity, PlaylistType type) throws Exception {
		// A one-element array lets the lambda hand the found list out of the wait.
		ViewGroup[] list = new ViewGroup[1];
		host.waitFor(() -> {
			for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
				// Each discover tab is its own fragment, told apart by the enum under the "type"
				// argument, compared by identity.
				if (fragment instanceof DiscoverPodcastListFragment && fragment.getView() != null && fragment.getArguments().get("type") == type) {
					list[0] = (ViewGroup) fragment.getView().findViewById(android.R.id.list);
				}
			}
			// Waiting for children, not just the fragment, makes sure the page's data has arrived.
			return list[0] != null && list[0].getChildCount() > 0;
		}, 20000);
		return list[0];
	}

	/**
	 * Callers read entry 0 as the ranked title, such as "1. The Garden Hour", and entry 2 as the
	 * feed URL.
	 */
	List<String> firstRow(FragmentActivity activity, PlaylistType type) throws Exception {
		return StartApp.texts(discoverList(activity, type).getChildAt(0));
	}

	void waitForToast() throws Exception {
		host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 20000);
	}

	/** Waits until the app holds the feed as a subscribed podcast with its episodes. */
	Podcast waitForSubscription(String feedUrl, int episodes) throws Exception {
		host.waitFor(() -> {
			Podcast p = db.getPodcastByFeedUrl(feedUrl);
			// Both conditions are needed: the subscribed flag can be set before the episodes are
			// stored.
			return p != null && p.isSubscribed() && db.getEpisodesOfPodcast(p.getKey()).size() == episodes;
		}, 20000);
		// Read again after the wait so that the caller gets the final stored row.
		return db.getPodcastByFeedUrl(feedUrl);
	}

	/** Gives the URL to the add-feed dialog, as a feed link opened with the app does, and waits for the feed it means. */
	Podcast subscribe(String url, String feedUrl, int episodes) throws Exception {
		// An ACTION_VIEW intent with the URL makes the screen open its add-feed dialog, and the
		// positive button confirms it.
		host.start(NewPodcastsActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return waitForSubscription(feedUrl, episodes);
	}

	String uuid() {
		return AppPreferences.getUuid(PodcastAddictApplication.getInstance());
	}

	/** Waits until the service holds exactly these registrations for this user. */
	void waitForRegistrations(String... feedUrls) throws Exception {
		// Set equality, so order does not matter, but a missing or extra feed keeps the wait
		// going.
		host.waitFor(() -> directory.registrations(uuid()).equals(new HashSet<String>(Arrays.asList(feedUrls))), 20000);
	}

	int requests(String part) {
		int count = 0;
		// Each log entry holds the path and the query text, for example "get_trending_podcasts.php
		// languages=%27en%27&offset=0&limit=50", and one entry counts once however often the part
		// occurs in it.
		for (String request : directory.requests) {
			count += request.contains(part) ? 1 : 0;
		}
		return count;
	}

	/** Types the query in the search dialog, with the iTunes engine or not, and searches. */
	void search(String query, boolean itunes) throws Exception {
		// Lets the dialog that open or the menu asked for actually show before it is read.
		host.settle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.pattern)).setText(query);
		if (itunes) {
			// A click toggles the box, so this assumes that it starts unchecked.
			dialog.findViewById(R.id.iTunesCheckbox).performClick();
		}
		// The search ends with a toast, so it is cleared first and then awaited as the sign that
		// the results are in.
		ShadowToast.reset();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast();
	}

	@Test
	public void searchShowsPodcastAndEpisodeResultsWithEitherEngineAndSubscribesTheCheckedOnLeaving() throws Exception {
		// Entry 0 leads to the search results screen, which opens its search dialog at once.
		PodcastSearchResultActivity activity = (PodcastSearchResultActivity) open(0);
		search("tech talk", false);
		// Without iTunes, one query goes both to the directory's podcast search and to the iTunes
		// episode search.
		assertEquals(1, requests("/searchpodcast.php"));
		assertEquals(1, requests("itunes.apple.com/search?entity=podcastEpisode"));
		View podcasts = listOf(activity, PodcastSearchFragment.class);
		List<String> texts = StartApp.texts(podcasts);
		assertEquals("Tech Talk Weekly", texts.get(0));
		// The philosophy podcast must not match "tech talk", which shows that the results are
		// filtered by the query.
		assertFalse(texts.toString(), texts.contains("Open Lectures: Philosophy"));
		assertTrue(StartApp.texts(listOf(activity, EpisodeSearchFragment.class)).contains("Open source phones"));
		// Checking the box only marks the podcast; the subscription happens later.
		row(podcasts, "Tech Talk Weekly").findViewById(R.id.subscribe).performClick();

		// a new search subscribes the checked podcasts first; then the iTunes engine
		shadowOf(activity).clickMenuItem(R.id.search);
		search("philosophy", true);
		// With the box ticked, the podcasts come from the iTunes podcast search, and the directory
		// count staying at 1 shows it was not asked again.
		assertEquals(1, requests("itunes.apple.com/search?media=podcast&limit=50&term=philosophy"));
		assertEquals(1, requests("/searchpodcast.php"));
		row(listOf(activity, PodcastSearchFragment.class), "Open Lectures: Philosophy").findViewById(R.id.subscribe).performClick();
		// Leaving the screen subscribes to both checked podcasts, the first marked before the
		// second search.
		activity.onBackPressed();
		waitForSubscription(FEEDS + "techtalk.rss", 3);
		assertEquals("Open Lectures: Philosophy", waitForSubscription(FEEDS + "openlectures.rss", 1).getTitle());
	}

	@Test
	public void discoverPagesTheListsByCategoryAndSubscribesTheCheckedOnLeaving() throws Exception {
		// Entry 2 leads to the discover screen, which loads the trending list first.
		DiscoverPodcastActivity activity = (DiscoverPodcastActivity) open(2);
		waitForToast();
		// 250 podcasts in pages of 50 means five requests at offsets 0, 50, 100, 150 and 200,
		// which the loop checks one by one.
		assertEquals(activity.getResources().getQuantityString(R.plurals.podcasts, 250, 250), ShadowToast.getTextOfLatestToast());
		for (int offset = 0; offset <= 200; offset += 50) {
			assertEquals(1, requests("get_trending_podcasts.php languages=%27en%27&offset=" + offset + "&limit=50"));
		}
		// Exactly five: paging stops after the last page.
		assertEquals(5, requests("get_trending_podcasts.php"));
		assertEquals("1. The Garden Hour", firstRow(activity, PlaylistType.TRENDING_PODCASTS).get(0));

		ShadowToast.reset();
		((Spinner) activity.findViewById(R.id.discoverCategorySpinner)).setSelection(CategoryCatalog.getCategoryNames().indexOf("Technology"));
		waitForToast();
		// A new category starts paging again at offset 0.
		assertEquals(1, requests("get_trending_podcasts.php languages=%27en%27&category=Technology&offset=0"));
		ShadowToast.reset();
		// Tab 3 is the top video list, as the type read below shows.
		activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(3));
		waitForToast();
		// The video list asks for isAudio=false within the selected category.
		assertEquals(1, requests("get_top_podcasts.php languages=%27en%27&category=Technology&offset=0&limit=50&isAudio=false"));
		List<String> first = firstRow(activity, PlaylistType.TOP_VIDEO_PODCASTS);
		// The shown row's podcast is already in the database, with type and categories, before any
		// subscription.
		Podcast shown = db.getPodcastByFeedUrl(first.get(2));
		assertEquals(MediaType.VIDEO, shown.getType());
		assertTrue(shown.getCategories(), shown.getCategories().contains("Technology"));
		// Tapping the row marks it for subscription, and leaving the screen subscribes to it with
		// its 2 episodes.
		tap(discoverList(activity, PlaylistType.TOP_VIDEO_PODCASTS), first.get(0));
		activity.onBackPressed();
		waitForSubscription(shown.getFeedUrl(), 2);
	}

	@Test
	public void suggestionsFollowTheUsersRegistrationsAndCanBeSubscribed() throws Exception {
		// A subscription first, so that the user has a registration the suggestions can follow.
		subscribe("feed://podcasts.example/feeds/techtalk.rss", FEEDS + "techtalk.rss", 3);
		Activity activity = open(4);
		waitForToast();
		// The registration must reach the server before the suggestions request is made.
		assertTrue(directory.registrations(uuid()).contains(FEEDS + "techtalk.rss"));
		// Only the prefix is matched, because the UUID differs between runs.
		assertEquals(1, requests("podcasts_suggestions.php languages=%27en%27&userUUID="));
		View list = listOf((FragmentActivity) activity, RegisteredPodcastListFragment.class);
		List<String> first = StartApp.texts(((ViewGroup) list).getChildAt(0));
		// A podcast the user already has is not offered again.
		assertFalse(StartApp.texts(list).toString(), StartApp.texts(list).contains("1. Tech Talk Weekly"));
		// The suggestion shares the Technology category of the registered podcast.
		assertTrue(db.getPodcastByFeedUrl(first.get(2)).getCategories().contains("Technology"));
		tap(list, first.get(0));
		activity.onBackPressed();
		waitForSubscription(first.get(2), 2);
	}

	@Test
	public void networksOfTheUsersLanguagesAreListedSearchableAndOpenOnTheirPodcasts() throws Exception {
		// Entry 3 leads to the networks screen.
		FragmentActivity activity = (FragmentActivity) open(3);
		// the network list, then each network's podcasts, are fetched
		host.waitFor(() -> StartApp.texts(activity.findViewById(R.id.gridView)).size() == 2 && requests("retrieve_network_podcasts.php") == 2
				&& !PodcastAddictApplication.getInstance().isUpdateRunning(), 20000);
		// Both networks of the user's languages are listed, in this order.
		assertEquals(Arrays.asList("Open Lecture Network", "Velvet Radio"), StartApp.texts(activity.findViewById(R.id.gridView)));
		((SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.search).getActionView()).setQuery("lecture", true);
		// Submitting the query filters the grid, and settle lets the filter apply.
		host.settle();
		assertEquals(Arrays.asList("Open Lecture Network"), StartApp.texts(activity.findViewById(R.id.gridView)));
		// The search result bar shows the query that filtered the grid.
		assertTrue(StartApp.texts(activity.findViewById(R.id.searchResultLayout)).toString().contains("lecture"));
		// Clearing the search restores both networks before one is tapped.
		activity.findViewById(R.id.clearSearch).performClick();
		host.settle();

		tap(activity.findViewById(R.id.gridView), "Velvet Radio");
		Intent next = shadowOf(activity).getNextStartedActivity();
		// The network's own screen starts from the recorded intent, as in open.
		FragmentActivity network = (FragmentActivity) host.start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		View list = listOf(network, RegisteredPodcastListFragment.class);
		// The network lists its four podcasts.
		assertEquals(4, ((ViewGroup) list).getChildCount());
		// a refresh that brings no podcast the network did not have says so
		ShadowToast.reset();
		shadowOf(network).clickMenuItem(R.id.refresh);
		waitForToast();
		assertEquals(network.getString(R.string.noNewPodcast), ShadowToast.getTextOfLatestToast());
		// Two requests for this network: one when the network list was loaded and one from the
		// refresh; the space in the name is percent-encoded twice.
		assertEquals(2, requests("retrieve_network_podcasts.php networkName=Velvet%2520Radio"));
		// The list is found again because the refresh may have rebuilt its rows.
		tap(listOf(network, RegisteredPodcastListFragment.class), "The Garden Hour");
		network.onBackPressed();
		waitForSubscription(FEEDS + "gardenhour.rss", 2);
	}

	@Test
	public void aListWithNothingInTheUsersLanguagesSaysSoAfterOnePage() throws Exception {
		// Only Japanese is left, for which the directory has no trending podcasts.
		PodcastAddictApplication.getInstance().removeLanguage("English");
		PodcastAddictApplication.getInstance().addLanguage("Japanese", "ja");
		Activity activity = open(2);
		waitForToast();
		// An empty first page gives the no-result toast instead of a count.
		assertEquals(activity.getString(R.string.noPodcastResult), ShadowToast.getTextOfLatestToast());
		// The language code goes in the query, and no second page is asked for.
		assertEquals(1, requests("get_trending_podcasts.php languages=%27ja%27&offset=0&limit=50"));
		assertEquals(1, requests("get_trending_podcasts.php"));
	}

	@Test
	public void mySubscriptionsListsTheRegistrationsAndSyncsTheChangesOnLeaving() throws Exception {
		subscribe("feed://podcasts.example/feeds/techtalk.rss", FEEDS + "techtalk.rss", 3);
		subscribe("feed://podcasts.example/feeds/gardenhour.rss", FEEDS + "gardenhour.rss", 2);
		// Both subscriptions must be registered before the screen lists them.
		waitForRegistrations(FEEDS + "techtalk.rss", FEEDS + "gardenhour.rss");
		// Entry 7 leads to the user's registered podcasts.
		FragmentActivity activity = (FragmentActivity) open(7);
		View list = listOf(activity, RegisteredPodcastListFragment.class);
		assertEquals(2, ((ViewGroup) list).getChildCount());
		// Tapping a subscribed row unchecks it, and leaving the screen unsubscribes it locally and
		// removes it from the server.
		tap(list, "The Garden Hour");
		activity.onBackPressed();
		waitForRegistrations(FEEDS + "techtalk.rss");
		assertFalse(db.getPodcastByFeedUrl(FEEDS + "gardenhour.rss").isSubscribed());

		// "Reset every podcast" empties each podcast, whose episodes come back with the next update
		activity = (FragmentActivity) open(7);
		// The menu item asks for confirmation first, and settle lets that dialog show.
		shadowOf(activity).clickMenuItem(R.id.resetEveryPodcasts);
		host.settle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The podcast's key is read once so that the wait checks its episodes only.
		Podcast techTalk = db.getPodcastByFeedUrl(FEEDS + "techtalk.rss");
		host.waitFor(() -> db.getEpisodesOfPodcast(techTalk.getKey()).isEmpty(), 20000);
	}

	@Test
	public void aServerOutOfStepWithTheAppIsResetAndGetsEveryRegistrationAgain() throws Exception {
		subscribe("feed://podcasts.example/feeds/techtalk.rss", FEEDS + "techtalk.rss", 3);
		waitForRegistrations(FEEDS + "techtalk.rss");
		// Clearing the server while the app still believes it is registered puts the two out of
		// step.
		directory.reset();
		subscribe("feed://podcasts.example/feeds/gardenhour.rss", FEEDS + "gardenhour.rss", 2);
		// The app notices this on the next subscription and sends both feeds again.
		waitForRegistrations(FEEDS + "techtalk.rss", FEEDS + "gardenhour.rss");
		// Exactly one reset request comes before the registrations are sent again.
		assertEquals(1, requests("reset_user_registrations.php userUUID="));
	}

	@Test
	public void pageUrlsOfItunesSoundcloudAndYoutubeAreResolvedToTheirFeeds() throws Exception {
		// Each page URL is resolved to the feed URL given next to it, and the episode count
		// confirms that the feed was read.
		subscribe("https://itunes.apple.com/us/podcast/tech-talk-weekly/id301001?mt=2", FEEDS + "techtalk.rss", 3);
		subscribe("https://soundcloud.com/nightskysounds", "http://feeds.soundcloud.com/users/soundcloud:users:5550101/sounds.rss", 2);
		subscribe("https://soundcloud.com/nightskysounds/sets/live-sets", "http://feeds.soundcloud.com/playlists/soundcloud:playlists:7770202/sounds.rss", 1);
		subscribe("https://www.youtube.com/channel/UCscienceexplained", "http://gdata.youtube.com/feeds/base/users/UCscienceexplained/uploads?alt=rss", 1);
		assertEquals("Weeknight Cooking", subscribe("https://www.youtube.com/playlist?list=PLweeknightcooking",
				"http://gdata.youtube.com/feeds/api/playlists/PLweeknightcooking?alt=rss", 1).getTitle());
	}

	@Test
	public void newPodcastsAndStatsAreSentRecordedAndListed() throws Exception {
		// A second local server that serves a feed the directory does not know.
		FeedServer feeds = new FeedServer();
		// A single item, so the subscription waits for 1 episode.
		String rss = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Loopback Radio</title><language>en</language>"
				+ "<description>All about loops</description><item><title>First</title><guid>1</guid><pubDate>Mon, 01 Jan 2024 10:00:00 GMT</pubDate>"
				+ "<enclosure url=\"" + feeds.url("/1.mp3") + "\" type=\"audio/mpeg\" length=\"1\"/></item></channel></rss>";
		feeds.put("/feed.xml", rss, "application/rss+xml");
		try {
			// A feed unknown to the directory counts as a submission, and the known techtalk feed
			// counts as a subscription.
			subscribe(feeds.url("/feed.xml"), feeds.url("/feed.xml"), 1);
			subscribe("feed://podcasts.example/feeds/techtalk.rss", FEEDS + "techtalk.rss", 3);
			// the app's deferred start-up work sends them
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
			// Both records and a ping for this user's UUID are needed before the directory is
			// asked again.
			host.waitFor(() -> directory.recorded(feeds.url("/feed.xml"), "submission") == 1 && directory.recorded(FEEDS + "techtalk.rss", "subscription") == 1
					&& directory.pings().containsKey(uuid()), 20000);
		} finally {
			// Stopped in finally so that a failed wait does not leave the server running.
			feeds.stop();
		}
		// the directory now lists the submitted podcast first among the new ones
		DiscoverPodcastActivity activity = (DiscoverPodcastActivity) open(2);
		waitForToast();
		ShadowToast.reset();
		// Tab 1 is the new podcasts list, where the submitted podcast must now rank first.
		activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(1));
		waitForToast();
		assertTrue(firstRow(activity, PlaylistType.NEW_PODCASTS).contains("1. Loopback Radio"));
	}

	@Test
	public void aQueryOfLessThanThreeCharactersIsRefusedWithoutAsking() throws Exception {
		Activity activity = open(0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The empty query and "  ab  ", which has two characters once its spaces are dropped, are
		// both below the three-character minimum.
		for (String query : new String[] {"", "  ab  "}) {
			((EditText) dialog.findViewById(R.id.pattern)).setText(query);
			// The query button, unlike the positive button, keeps the dialog open so that its
			// refusal can be checked.
			dialog.findViewById(R.id.queryButton).performClick();
			host.settle();
			assertTrue(dialog.isShowing());
			assertEquals(activity.getString(R.string.inputTooShortWarning), ShadowToast.getTextOfLatestToast());
		}
		// A refused query sends nothing to either engine.
		assertEquals(0, requests("/searchpodcast.php") + requests("itunes.apple.com"));
	}
}
