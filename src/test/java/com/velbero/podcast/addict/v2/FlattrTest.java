/*
 * Exercises the app's Flattr sign-in, sign-out, manual flattring and automatic flattring under
 * Robolectric, with no Flattr server that answers. A before-hook installs a JVM-wide
 * ProxySelector. It records every URI whose host ends in flattr.com in flattrCalls and sends those
 * connections to a loopback port nothing listens on. Other hosts connect directly. The after-hook
 * puts the former selector back. Tests drive the screens through Host and helpers from
 * SettingsTest and SubscribeTest. They then wait on flattrCalls and on the app's background thread
 * before checking the stored token, the queued episode ids and the preference states.
 */
package com.velbero.podcast.addict.v2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.Preference;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.velbero.podcast.addict.v2.activity.EpisodeListActivity;
import com.velbero.podcast.addict.v2.activity.PodcastListActivity;
import com.velbero.podcast.addict.v2.activity.PreferencesActivity;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.EpisodeHelper;
import com.velbero.podcast.addict.v2.helpers.FlattrHelper;
import com.velbero.podcast.addict.v2.model.Episode;

import org.shredzone.flattr4j.oauth.AccessToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Flattr sign-in and flattring. The Flattr server can't be had: flattr4j's connections to flattr.com are sent to
 * a closed port on this machine (a proxy that answers nothing) and recorded, so each call fails as without a
 * network, and the app's own failure handling runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshProcessApplication.class)
public class FlattrTest {

	/**
	 * Thread-safe because select runs on whichever app thread opens the connection, while the test
	 * thread reads the list in waitFor conditions; index 0 is the test's first flattr.com
	 * connection.
	 */
	final List<URI> flattrCalls = new CopyOnWriteArrayList<URI>();
	/**
	 * The selector in force before the test, kept so restore can reinstate it for later tests in
	 * the same JVM.
	 */
	private ProxySelector previous;

	/**
	 * Binding port 0 makes the system pick a free loopback port, and closing the socket straight
	 * away leaves a port number with no listener. An HTTP proxy there refuses each connection, so
	 * flattr4j gets an IOException just as without a network.
	 */
	@Before
	public void noFlattrServer() throws IOException {
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		final InetSocketAddress closed = new InetSocketAddress(InetAddress.getLoopbackAddress(), socket.getLocalPort());
		socket.close();
		previous = ProxySelector.getDefault();
		// ProxySelector.setDefault is process-wide: URL connections from every thread consult it
		// for each URI, which is how the app's own calls are caught without touching its code.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// The null check covers URIs without a host; endsWith also matches subdomains such
				// as api.flattr.com, which the flattring test expects to see recorded.
				if (uri.getHost() != null && uri.getHost().endsWith("flattr.com")) {
					flattrCalls.add(uri);
					return Collections.singletonList(new Proxy(Proxy.Type.HTTP, closed));
				}
				// Everything else, such as the local FeedServer, goes out unproxied and works as
				// usual.
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			// Left empty: the refused connection already reaches the caller as an IOException, and
			// no other proxy is offered to retry.
			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
	}

	/**
	 * Runs even when a test fails, so a later test never inherits the dead-port selector.
	 */
	@After
	public void restore() {
		ProxySelector.setDefault(previous);
	}

	/**
	 * The browser is opened on the authorize URL with the flattr4j callback as redirect_uri. The
	 * callback intent resolves to PreferencesActivity, which exchanges the code in the background
	 * behind a progress dialog. With the token endpoint unreachable, the login-failure toast
	 * shows, no token is stored and the preference stays titled for signing in.
	 */
	@Test
	public void signInOpensFlattrAndTheCallbackEndsInTheLoginFailureMessage() throws Exception {
		Host host = new Host();
		PreferencesActivity settings = SettingsTest.openSettings(host).get();
		SettingsTest.click(settings, "prefScreen_flattr");
		SettingsTest.click(settings, "pref_flattrSignInRevoke");
		// Robolectric only records the started intent; popping it here checks what a browser would
		// have received.
		Intent browser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString(), browser.getDataString().startsWith("https://flattr.com/oauth/authorize?"));
		String callback = "flattr4j://com.velbero.podcast.addict.v2/authenticate";
		assertEquals(callback, browser.getData().getQueryParameter("redirect_uri"));

		// the browser comes back with the callback, which the system hands to the settings
		Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(callback + "?code=1234")).addCategory(Intent.CATEGORY_BROWSABLE);
		// Checks the manifest's intent filter, so the browser's return really reaches the settings
		// rather than only a start the test forces.
		List<ResolveInfo> handlers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(back, 0);
		assertEquals(PreferencesActivity.class.getName(), handlers.get(0).activityInfo.name);
		// host.start runs setup and settles the looper, so the token request is already under way
		// when the dialog is fetched.
		PreferencesActivity returned = host.start(PreferencesActivity.class, back);
		assertEquals("prefScreen_flattr", returned.getPreferenceScreen().getKey());
		Dialog progress = ShadowDialog.getLatestDialog();
		// The progress dialog closing marks the end of the background exchange, after its failure
		// has been handled.
		host.waitFor(() -> !progress.isShowing(), 15000);
		// The code exchange posts to the token endpoint, which is the first flattr.com connection
		// made.
		assertEquals("https://flattr.com/oauth/token", flattrCalls.get(0).toString());
		// Formatting the failure string with an empty argument gives its fixed text, and
		// startsWith lets the shown toast carry more after it.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(returned.getString(R.string.flattrLoginFailure, "")));
		assertFalse(FlattrHelper.hasAccessToken());
		// One preference serves both sign-in and revoke; its title follows whether a token is
		// stored.
		assertEquals(returned.getString(R.string.flattrSignInSettingTitle), returned.findPreference("pref_flattrSignInRevoke").getTitle());
	}

	/** A token as a sign-in would have stored it: the Flattr server that hands them out can't be had. */
	static void signedIn() {
		// Goes straight into the preferences the app reads, skipping the OAuth exchange that the
		// first test shows failing.
		AppPreferences.setFlattrToken(new AccessToken("token"));
	}

	/**
	 * With a token, the preference reads as revoke and automatic flattr is enabled, and the
	 * automatic-flattr dialog saves its checkbox and percentage on its positive button. Clicking
	 * the preference again clears the token, restores the sign-in title and disables both
	 * preferences that need a sign-in.
	 */
	@Test
	public void signOutForgetsTheTokenAndTheAutomaticFlattrChoiceIsSaved() throws Exception {
		signedIn();
		Host host = new Host();
		PreferencesActivity settings = SettingsTest.openSettings(host).get();
		Preference signInRevoke = settings.findPreference("pref_flattrSignInRevoke");
		assertEquals(settings.getString(R.string.flattrRevokeSettingTitle), signInRevoke.getTitle());
		assertTrue(settings.findPreference("pref_automaticFlattr").isEnabled());

		SettingsTest.click(settings, "pref_automaticFlattr");
		// Fetched by the id the settings screen manages it under; its positive button writes both
		// controls to AppPreferences.
		AlertDialog automatic = (AlertDialog) SettingsTest.managedDialog(settings, 24);
		((CheckBox) automatic.findViewById(R.id.checkBox)).setChecked(true);
		((SeekBar) automatic.findViewById(R.id.seekBar)).setProgress(50);
		automatic.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted so the preferences are saved before they are read.
		host.settle();
		assertTrue(AppPreferences.isAutomaticFlattrEnabled());
		assertEquals(50, AppPreferences.getAutomaticFlattrPercentage());

		// No settle follows: with a token, the click clears it synchronously, without a dialog.
		SettingsTest.click(settings, "pref_flattrSignInRevoke");
		assertFalse(FlattrHelper.hasAccessToken());
		assertEquals(settings.getString(R.string.flattrSignInSettingTitle), signInRevoke.getTitle());
		assertFalse(settings.findPreference("pref_automaticFlattr").isEnabled());
		assertFalse(settings.findPreference("pref_flattrPodcastAddict").isEnabled());
	}

	/** Waits for the background flattr of the queued episodes to end, its failures handled. */
	static void flattrTaskEnded(Host host) throws Exception {
		// Passes as soon as no live thread's name ends in "$PendingFlattrTask", including before
		// the task has started, so callers first wait for its request in flattrCalls; waitFor
		// settles the looper between polls.
		host.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().endsWith("$PendingFlattrTask")), 10000);
	}

	/**
	 * Atom payment link; %s completes the thing path, so the podcast and the episode get distinct
	 * links.
	 */
	static final String PAYMENT = "<atom:link rel=\"payment\" href=\"https://flattr.com/thing/%s\"/>";

	/** A podcast whose feed and episode carry Flattr links, subscribed, and the list of its episodes. */
	static EpisodeListActivity flattrPodcast(Host host) throws Exception {
		FeedServer server = new FeedServer();
		// The link becomes the last child of the item, so the feed's single episode carries it.
		String item = SubscribeTest.ITEM2.replace("</item>", String.format(PAYMENT, "episode") + "</item>");
		// The podcast's link goes into the channel just before <language>, which relies on the
		// feed text containing that tag.
		server.put("/feed.xml", SubscribeTest.feed(server, item).replace("<language>", String.format(PAYMENT, "podcast") + "<language>"), "application/rss+xml");
		return SettingsTest.episodeList(host, server);
	}

	/**
	 * Without a token, the episode context menu's shop item opens the sign-in first. With a token
	 * it posts to the flattr endpoint, and the failed call leaves the episode queued in the
	 * database and not marked flattred. The same item on the podcast list makes a second call.
	 */
	@Test
	public void flattringAnEpisodeOrAPodcastCallsFlattrAndAFailedEpisodeStaysQueued() throws Exception {
		Host host = new Host();
		EpisodeListActivity episodes = flattrPodcast(host);
		PodcastDatabase db = PodcastAddictApplication.getInstance().getDatabase();
		// The feed has a single item, so index 0 is the episode carrying the payment link.
		final Episode episode = db.getEpisodesOfPodcast(episodes.getIntent().getLongExtra("podcastId", -1)).get(0);
		AbsListView episodeList = (AbsListView) episodes.findViewById(android.R.id.list);

		// not signed in: the sign-in opens first
		SubscribeTest.contextMenu(host, episodeList, 0, R.id.shop);
		assertTrue(shadowOf(episodes).getNextStartedActivity().getDataString().startsWith("https://flattr.com/oauth/authorize?"));

		// The token is checked when the menu item is clicked, so storing it after the screens are
		// open is enough.
		signedIn();
		SubscribeTest.contextMenu(host, episodeList, 0, R.id.shop);
		// Waiting for the request first makes sure the task thread exists before flattrTaskEnded
		// checks for it.
		host.waitFor(() -> flattrCalls.size() == 1, 10000);
		flattrTaskEnded(host);
		assertEquals("https://api.flattr.com/rest/v2/flattr", flattrCalls.get(0).toString());
		// The failed call leaves exactly this episode's id in the database's flattr queue.
		assertEquals(Collections.singletonList(episode.getKey()), db.getFlattrEpisodeIds());
		// Reread through EpisodeHelper, which returns the app's current copy rather than the stale
		// local one.
		assertFalse(EpisodeHelper.getEpisode(episode.getKey()).isFlattred());

		PodcastListActivity list = SubscribeTest.podcastList(host);
		// Same shop item on the first podcast row, which flattrs the podcast and makes the second
		// recorded call.
		SubscribeTest.contextMenu(host, (AbsListView) list.findViewById(android.R.id.list), 0, R.id.shop);
		host.waitFor(() -> flattrCalls.size() == 2, 10000);
	}

	/**
	 * With a token, automatic flattr on and the percentage at 0, playing the episode is enough for
	 * the app to flattr it. Unlike the manual case, the episode is marked flattred even though the
	 * call fails, and its id still stays queued.
	 */
	@Test
	public void aPlayedEpisodeIsFlattredAutomatically() throws Exception {
		signedIn();
		AppPreferences.setAutomaticFlattrEnabled(true);
		AppPreferences.setAutomaticFlattrPercentage(0);
		Host host = new Host();
		EpisodeListActivity episodes = flattrPodcast(host);
		final Episode episode = PodcastAddictApplication.getInstance().getDatabase().getEpisodesOfPodcast(episodes.getIntent().getLongExtra("podcastId", -1)).get(0);
		SettingsTest.play(host, episodes);
		host.waitFor(() -> flattrCalls.size() == 1, 10000);
		// Checked right after the request is recorded, before the task ends: the flag is already
		// set by then.
		assertTrue(EpisodeHelper.getEpisode(episode.getKey()).isFlattred());
		flattrTaskEnded(host);
		assertEquals(Collections.singletonList(episode.getKey()), PodcastAddictApplication.getInstance().getDatabase().getFlattrEpisodeIds());
	}
}
