/*
 * The local feed server serves a two-episode feed, with the same 200000 random bytes as each
 * episode's media. Each test subscribes through subscribed, which sets the podcast field the other
 * helpers depend on. episode rereads an episode by title from the database so its status is
 * current, download presses the episode screen's download item, and downloaded polls until
 * notification 2000 is gone and every named episode is downloaded. Downloads are started from the
 * episode screen, row context menus, the multi-select bar, the download manager and a feed update.
 * They are checked through the written file, the database status, notifications 2000 and 2001,
 * toasts and the server's request counts. Network changes are played by setting the active network
 * and sending the connectivity broadcast.
 */
package com.velbero.podcast.addict.v2;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.ActionMenuView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.f2prateek.progressbutton.ProgressButton;
import com.velbero.podcast.addict.v2.activity.DownloadManagerActivity;
import com.velbero.podcast.addict.v2.activity.EpisodeActivity;
import com.velbero.podcast.addict.v2.activity.EpisodeListActivity;
import com.velbero.podcast.addict.v2.activity.FilteredEpisodeListActivity;
import com.velbero.podcast.addict.v2.activity.PodcastPreferencesActivity;
import com.velbero.podcast.addict.v2.activity.PodcastListActivity;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.PlaylistManager;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.receiver.PodcastAddictPlayerReceiver;
import com.velbero.podcast.addict.v2.util.StorageHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloading episodes, cancelling and deleting downloads, the download manager, auto-download and resuming. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	/**
	 * The fixed seed 6 gives the same bytes on every run, so a downloaded file can be compared
	 * byte for byte with MEDIA.
	 */
	static final byte[] MEDIA = new byte[200000];
	static {
		new Random(6).nextBytes(MEDIA);
	}

	final FeedServer server;
	final PodcastAddictApplication app = PodcastAddictApplication.getInstance();
	final PodcastDatabase db = app.getDatabase();
	/**
	 * Robolectric's shadow of this manager returns posted notifications by id.
	 */
	final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * Set by subscribed; episode, status, podcastFolder and the tests' file checks need it set
	 * first.
	 */
	Podcast podcast;

	public DownloadTest() throws Exception {
		server = new FeedServer();
		server.put("/feed.xml", SubscribeTest.feed(server, SubscribeTest.ITEM2 + SubscribeTest.ITEM1), "application/rss+xml");
		server.put("/art.png", SubscribeTest.PNG, "image/png", null, null);
		server.put("/ep2.mp3", MEDIA, "audio/mpeg", null, null);
		// Second's media is /ep2.mp3 and First's /ep1.mp4, as the request counts below show; both
		// serve MEDIA.
		server.put("/ep1.mp4", MEDIA, "video/mp4", null, null);
		// the connectivity check would ask a host outside this machine
		app.getPreferences().edit().putBoolean("pref_performWalledGardenTest", false).commit();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Starts the app and subscribes to the feed. */
	Host subscribed() throws Exception {
		Host host = new Host();
		host.launch();
		podcast = SubscribeTest.subscribe(host, server.url("/feed.xml"), 2);
		return host;
	}

	Episode episode(String title) {
		// Linear search by title in the podcast's episodes; the match is then reread by id.
		for (Episode e : db.getEpisodesOfPodcast(podcast.getKey())) {
			if (title.equals(e.getTitle())) {
				return db.getEpisodeById(e.getKey());
			}
		}
		// An unknown title fails the test with the title as the message.
		throw new AssertionError(title);
	}

	DownloadStatus status(String title) {
		return episode(title).getDownloadStatus();
	}

	Notification notification(int id) {
		return shadowOf(notifications).getNotification(id);
	}

	/**
	 * Waits for the downloads to end: an episode is marked downloaded just before its file is closed,
	 * and the downloader then reports it and, its queue empty, removes the progress notification.
	 */
	void downloaded(Host host, String... titles) throws Exception {
		// Both must hold at the same moment, within the 15000 limit; with no titles, allMatch is
		// true and only the notification is waited on.
		host.waitFor(() -> notification(2000) == null && Arrays.stream(titles).allMatch(title -> status(title) == DownloadStatus.DOWNLOADED), 15000);
	}

	File podcastFolder() {
		return new File(StorageHelper.getPodcastFolder(), podcast.getSlug());
	}

	/** Opens the episode's screen and presses its download item (download, cancel or delete, as the status says). */
	void download(Host host, String title) throws Exception {
		EpisodeActivity screen = host.start(EpisodeActivity.class, ActivityHelper.createEpisodeIntent(app, episode(title).getKey()));
		shadowOf(screen).clickMenuItem(R.id.download);
	}

	EpisodeListActivity episodeList(Host host) throws Exception {
		PodcastListActivity list = SubscribeTest.podcastList(host);
		// Taps the first podcast row and replays the intent it started to open that podcast's
		// episode list.
		shadowOf((AbsListView) list.findViewById(android.R.id.list)).performItemClick(0);
		return host.start(EpisodeListActivity.class, shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void downloadFromTheEpisodeScreenWritesTheFileShowsItsProgressAndOffersPlay() throws Exception {
		Host host = subscribed();
		// Slowing each chunk keeps the download running long enough for its progress to be seen.
		server.chunkDelayMillis = 40;
		final long id = episode("Second").getKey();
		final EpisodeActivity screen = host.start(EpisodeActivity.class, ActivityHelper.createEpisodeIntent(app, id));
		shadowOf(screen).clickMenuItem(R.id.download);
		// Notification 2000 belongs to the running download; its progress extra turns positive
		// once bytes arrive.
		host.waitFor(() -> notification(2000) != null && notification(2000).extras.getInt(Notification.EXTRA_PROGRESS) > 0, 10000);
		assertTrue(notification(2000).extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Second (Loopback Radio)"));
		host.waitFor(() -> ((ProgressButton) screen.findViewById(R.id.downloadProgress)).getProgress() > 0, 10000);
		downloaded(host, "Second");
		// The written file equals the served bytes and lies directly in the podcast's folder.
		assertArrayEquals(MEDIA, Files.readAllBytes(StorageHelper.getEpisodeFile(podcast, episode("Second")).toPath()));
		assertEquals(podcastFolder(), StorageHelper.getEpisodeFile(podcast, episode("Second")).getParentFile());
		// Notification 2001 reports finished downloads; its Play action targets the player
		// receiver with the episode's id.
		host.waitFor(() -> notification(2001) != null, 5000);
		Notification done = notification(2001);
		assertEquals("Play", done.actions[0].title.toString());
		Intent play = shadowOf(done.actions[0].actionIntent).getSavedIntent();
		assertEquals(PodcastAddictPlayerReceiver.class.getName(), play.getComponent().getClassName());
		assertEquals(id, play.getLongExtra("episodeId", -1));
		assertEquals("1 new downloaded episode", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// swiping the notification away restarts its count
		done.deleteIntent.send();
		// Lets the delete intent's handling run before the next download.
		host.settle();
		download(host, "First");
		downloaded(host, "First");
		// Waits for a new notification object, then checks its count started again at 1 instead of
		// reaching 2.
		host.waitFor(() -> notification(2001) != done, 5000);
		assertEquals("1 new downloaded episode", notification(2001).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void aMissingFileOrADownServerEndsInTheFailureToastAndLeavesTheEpisodeNotDownloaded() throws Exception {
		Host host = subscribed();
		// With the media removed the server answers 404, and the failure toast quotes it.
		server.remove("/ep2.mp3");
		download(host, "Second");
		host.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Failed to download the episode 'Second'"), 15000);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Error 404"));
		assertEquals(DownloadStatus.NOT_DOWNLOADED, status("Second"));
		// With the server stopped the connection itself fails; the longer wait allows for that.
		server.stop();
		download(host, "First");
		host.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Failed to download the episode 'First'"), 20000);
		assertEquals(DownloadStatus.NOT_DOWNLOADED, status("First"));
		// Either the podcast folder doesn't exist or it is empty: no partial file is left.
		assertFalse(podcastFolder().exists() && podcastFolder().list().length > 0);
	}

	/** The position of the row showing the episode's title. */
	static int row(AbsListView list, String title) {
		// Only children are searched, so only rows laid out now are found; the child index
		// returned is used as the list position.
		for (int i = 0; i < list.getCount(); i++) {
			if (StartApp.texts(list.getChildAt(i)).contains(title)) {
				return i;
			}
		}
		throw new AssertionError(title);
	}

	/** The menu of the contextual action bar an action mode shows. */
	static Menu actionMenu(View v) {
		// Takes the ActionMenuView whose parent's class name contains Context, the contextual bar
		// rather than the toolbar; otherwise searches the children depth first, and gives null if
		// none matches.
		if (v instanceof ActionMenuView && v.getParent().getClass().getSimpleName().contains("Context")) {
			return ((ActionMenuView) v).getMenu();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Menu menu = actionMenu(((ViewGroup) v).getChildAt(i));
			if (menu != null) {
				return menu;
			}
		}
		return null;
	}

	@Test
	public void aRowsContextMenuStartsTheDownloadShowsItsProgressAndCancelsIt() throws Exception {
		Host host = subscribed();
		server.chunkDelayMillis = 60;
		EpisodeListActivity episodes = episodeList(host);
		final AbsListView list = (AbsListView) episodes.findViewById(android.R.id.list);
		// On a row that isn't downloaded, the context menu's download item starts the download.
		SubscribeTest.contextMenu(host, list, row(list, "Second"), R.id.downloadEpisode);
		host.waitFor(() -> ((ProgressButton) list.getChildAt(row(list, "Second")).findViewById(R.id.downloadProgress)).getProgress() > 0, 10000);
		assertEquals(View.VISIBLE, list.getChildAt(row(list, "Second")).findViewById(R.id.downloadProgressLayout).getVisibility());
		File partial = StorageHelper.getEpisodeFile(podcast, episode("Second"));
		// Waiting for bytes on disk makes sure the cancel hits a download in flight.
		host.waitFor(() -> partial.length() > 0, 5000);
		// The same item on a downloading row asks to cancel, and the positive button confirms.
		SubscribeTest.contextMenu(host, list, row(list, "Second"), R.id.downloadEpisode);
		SubscribeTest.clickPositive(host);
		host.waitFor(() -> "Download of episode 'Second' cancelled".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals(DownloadStatus.NOT_DOWNLOADED, status("Second"));
		// Cancelling deletes the partial file and removes the progress notification.
		assertFalse(partial.exists());
		assertEquals(null, notification(2000));
	}

	@Test
	public void multiSelectDownloadsTheEpisodesAndTheEpisodeScreenAndTheDownloadedListDeleteThem() throws Exception {
		Host host = subscribed();
		EpisodeListActivity episodes = episodeList(host);
		AbsListView list = (AbsListView) episodes.findViewById(android.R.id.list);
		// Starts multi-select; rows 0 and 1 are then selected and the contextual bar's download
		// item fires for both.
		shadowOf(episodes).clickMenuItem(R.id.actionMode);
		host.settle();
		shadowOf(list).performItemClick(0);
		shadowOf(list).performItemClick(1);
		actionMenu(episodes.getWindow().getDecorView()).performIdentifierAction(R.id.downloadEpisode, 0);
		downloaded(host, "First", "Second");
		assertEquals(2, podcastFolder().list().length);
		host.waitFor(() -> notification(2001) != null, 5000);
		// One notification counts both episodes.
		assertEquals("2 new downloaded episodes", notification(2001).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		File second = StorageHelper.getEpisodeFile(podcast, episode("Second"));
		// On a downloaded episode the same menu item deletes, after confirmation, and the status
		// and file are checked at once.
		download(host, "Second");
		SubscribeTest.clickPositive(host);
		assertEquals(DownloadStatus.NOT_DOWNLOADED, status("Second"));
		assertFalse(second.exists());

		// The helper starts the downloaded-episodes list from the application, so its intent is
		// read from the application's shadow.
		ActivityHelper.openDownloadedEpisodes(app);
		FilteredEpisodeListActivity downloaded = host.start(FilteredEpisodeListActivity.class, shadowOf(app).getNextStartedActivity());
		AbsListView rows = (AbsListView) downloaded.findViewById(android.R.id.list);
		assertEquals(1, rows.getCount());
		File first = StorageHelper.getEpisodeFile(podcast, episode("First"));
		SubscribeTest.contextMenu(host, rows, 0, R.id.deleteEpisode);
		SubscribeTest.clickPositive(host);
		assertEquals(DownloadStatus.NOT_DOWNLOADED, status("First"));
		assertFalse(first.exists());
		// The list drops the deleted row without being reopened.
		host.waitFor(() -> rows.getCount() == 0, 5000);
	}

	@Test
	public void theDownloadManagerListsTheQueueWithProgressCancelsTheSelectionAndRetriesTheRest() throws Exception {
		Host host = subscribed();
		server.chunkDelayMillis = 60;
		// left queued in the database but not in the service, as when a failure emptied the queue
		db.updateDownloadStatus(Collections.singletonList(episode("First").getKey()), DownloadStatus.DOWNLOAD_IN_PROGRESS);
		// Second is then started for real, so the manager holds one live download and one only
		// marked in the database.
		download(host, "Second");
		host.waitFor(() -> notification(2000) != null, 5000);
		Intent open = shadowOf(notification(2000).contentIntent).getSavedIntent();
		DownloadManagerActivity manager = host.start(DownloadManagerActivity.class, open);
		final AbsListView list = (AbsListView) manager.findViewById(android.R.id.list);
		// The manager lists both, the live download and the one only marked.
		assertEquals(2, list.getCount());
		host.waitFor(() -> ((ProgressButton) list.getChildAt(row(list, "Second")).findViewById(R.id.downloadProgress)).getProgress() > 0, 10000);
		// First shows no progress, since nothing is fetching it.
		assertEquals(0, ((ProgressButton) list.getChildAt(row(list, "First")).findViewById(R.id.downloadProgress)).getProgress());

		shadowOf(manager).clickMenuItem(R.id.actionMode);
		host.settle();
		shadowOf(list).performItemClick(row(list, "Second"));
		// Only the selected row, Second, is cancelled.
		actionMenu(manager.getWindow().getDecorView()).performIdentifierAction(R.id.cancelDownload, 0);
		SubscribeTest.clickPositive(host);
		host.waitFor(() -> "Download of episode 'Second' cancelled".equals(ShadowToast.getTextOfLatestToast()) && list.getCount() == 1, 10000);
		// First keeps its queued status after the cancel.
		assertEquals(DownloadStatus.DOWNLOAD_IN_PROGRESS, status("First"));

		server.chunkDelayMillis = 0;
		// Retry restarts the remaining queued episode; with the delay removed it completes and the
		// list empties.
		shadowOf(manager).clickMenuItem(R.id.retryDownloads);
		SubscribeTest.clickPositive(host);
		host.waitFor(() -> status("First") == DownloadStatus.DOWNLOADED && list.getCount() == 0, 10000);
		assertEquals(DownloadStatus.NOT_DOWNLOADED, status("Second"));
	}

	static final String ITEM3 = "<item><title>Third</title><pubDate>Wed, 03 Jan 2024 10:00:00 GMT</pubDate><guid>ep-3</guid>"
			+ "<enclosure url=\"BASE/ep3.mp3\" type=\"audio/mpeg\" length=\"200000\"/></item>";
	/**
	 * ITEM4 is ITEM3 with the title, date, guid and file name renamed (ep3 becomes ep4), so the
	 * two differ only in those.
	 */
	static final String ITEM4 = ITEM3.replace("Third", "Fourth").replace("03 Jan", "04 Jan").replace("ep-3", "ep-4").replace("ep3", "ep4");

	@Test
	public void afterAnUpdateThePodcastsAutoDownloadSettingDownloadsNewEpisodesWithinItsBatchLimit() throws Exception {
		Host host = subscribed();
		PodcastPreferencesActivity settings = PodcastSettingsTest.openPodcastSettings(host);
		// The podcast's own download settings must be enabled before its auto-download is switched
		// on and its batch limit set to the first entry, which the checks below show lets one
		// episode through.
		SettingsTest.click(settings, "pref_override_download");
		SettingsTest.click(settings, "pref_podcastAutoDownload_X");
		SettingsTest.click(settings, "pref_batchDownloadLimit_X");
		SettingsTest.choose(0);
		// The podcast's automatic playlist is set to the DOWNLOADED_EPISODES_ONLY ordinal.
		SettingsTest.click(settings, "pref_override_playlist");
		SettingsTest.click(settings, "pref_automaticPlaylist_X");
		SettingsTest.choose(AutoDownloadMode.DOWNLOADED_EPISODES_ONLY.ordinal());
		server.put("/ep3.mp3", MEDIA, "audio/mpeg", null, null);
		server.put("/ep4.mp3", MEDIA, "audio/mpeg", null, null);
		// The updated feed puts Fourth and Third ahead of the original two.
		server.put("/feed.xml", SubscribeTest.feed(server, ITEM4 + ITEM3 + SubscribeTest.ITEM2 + SubscribeTest.ITEM1), "application/rss+xml");
		PodcastListActivity list = SubscribeTest.podcastList(host);
		shadowOf(list).clickMenuItem(R.id.updateFeeds);
		// Ends once either new episode is downloaded; the pause and settle after it give time for
		// a second download to appear if one were started.
		host.waitFor(() -> db.getEpisodesOfPodcast(podcast.getKey()).size() == 4
				&& (status("Third") == DownloadStatus.DOWNLOADED || status("Fourth") == DownloadStatus.DOWNLOADED), 15000);
		Thread.sleep(1000);
		host.settle();
		// one of the two new episodes, as the limit says; none of those the subscription brought
		assertTrue(status("Third") == DownloadStatus.NOT_DOWNLOADED || status("Fourth") == DownloadStatus.NOT_DOWNLOADED);
		assertEquals(DownloadStatus.NOT_DOWNLOADED, status("Second"));
		assertEquals(DownloadStatus.NOT_DOWNLOADED, status("First"));
		// Exactly one media file in the podcast's folder.
		assertEquals(1, podcastFolder().list().length);
		// the automatic playlist takes the downloaded one only
		long downloaded = episode(status("Third") == DownloadStatus.DOWNLOADED ? "Third" : "Fourth").getKey();
		assertEquals(Collections.singletonList(downloaded), PlaylistManager.getInstance().getPlaylist(PlaylistType.PLAYLIST_AUDIO));
	}

	/** Plays the network's part: makes the given network the active one (none when type is -1) and broadcasts the change. */
	void network(Host host, int type) throws Exception {
		// A type of -1 sets no active network; otherwise a connected network of that type, marked
		// available, with subtype 0.
		NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		// setPackage limits the broadcast to this app's receivers.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info).setPackage(app.getPackageName()));
		host.settle();
	}

	String downloadNotice() {
		return String.valueOf(notification(2000).extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	@Test
	public void aDownloadWaitingForANetworkOrForWifiResumesOnTheConnectivityBroadcast() throws Exception {
		Host host = subscribed();
		app.getPreferences().edit().putBoolean("pref_wifiOnlyDownload", true).commit();
		network(host, -1);
		download(host, "Second");
		// With no network the download waits, and the progress notification says so.
		host.waitFor(() -> notification(2000) != null && downloadNotice().contains("No network connection"), 5000);
		// a mobile network does not do while the settings ask for Wi-Fi
		network(host, ConnectivityManager.TYPE_MOBILE);
		// The 2.5 s pause gives time for a request to show up; zero requests and the still-queued
		// status show the download kept waiting.
		Thread.sleep(2500);
		host.settle();
		assertEquals(0, server.count("/ep2.mp3"));
		assertEquals(DownloadStatus.DOWNLOAD_IN_PROGRESS, status("Second"));
		// Wi-Fi arriving lets the waiting download go ahead.
		network(host, ConnectivityManager.TYPE_WIFI);
		downloaded(host, "Second");
		assertEquals(MEDIA.length, StorageHelper.getEpisodeFile(podcast, episode("Second")).length());

		// Wi-Fi lost in the middle of a download: it stops, waits, and starts over on Wi-Fi
		server.chunkDelayMillis = 100;
		download(host, "First");
		// Waits until the episode has a file name and the file has bytes, so Wi-Fi is lost in the
		// middle of the download.
		host.waitFor(() -> episode("First").getLocalFileName() != null && StorageHelper.getEpisodeFile(podcast, episode("First")).length() > 0, 10000);
		network(host, ConnectivityManager.TYPE_MOBILE);
		host.waitFor(() -> downloadNotice().contains("No Wi-Fi connection"), 15000);
		// Requests made so far, so the resume can be shown to make exactly one new request.
		int requests = server.count("/ep1.mp4");
		server.chunkDelayMillis = 0;
		network(host, ConnectivityManager.TYPE_WIFI);
		downloaded(host, "First");
		// After that one extra request the file still equals MEDIA exactly.
		assertEquals(requests + 1, server.count("/ep1.mp4"));
		assertArrayEquals(MEDIA, Files.readAllBytes(StorageHelper.getEpisodeFile(podcast, episode("First")).toPath()));
	}

	@Test
	public void downloadsGoToTheFolderTheSettingsNameAndAFullOrMissingFolderFailsThem() throws Exception {
		Host host = subscribed();
		// A folder in Robolectric's temp directory, made if it doesn't exist.
		File chosen = RuntimeEnvironment.getTempDirectory().createIfNotExists("downloads").toFile();
		// as the storage folder browser sets it
		AppPreferences.setDownloadFolder(chosen.getPath());
		download(host, "Second");
		downloaded(host, "Second");
		// Episodes go to podcast/<slug> under the chosen folder.
		assertEquals(new File(chosen, "podcast/" + podcast.getSlug()), StorageHelper.getEpisodeFile(podcast, episode("Second")).getParentFile());
		assertEquals(1, new File(chosen, "podcast/" + podcast.getSlug()).list().length);

		// Registers StatFs figures for the folder (100 blocks in all, 10 free, 10 available), so
		// the next download finds too little free space.
		ShadowStatFs.registerStats(chosen.getPath(), 100, 10, 10);
		download(host, "First");
		host.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Failed to download the episode 'First'"), 15000);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("not enough free space"));
		assertEquals(DownloadStatus.NOT_DOWNLOADED, status("First"));

		File notAFolder = new File(chosen, "file");
		Files.write(notAFolder.toPath(), new byte[1]);
		// A path under a regular file can't be made into a folder, so the download fails with the
		// storage-not-ready toast.
		AppPreferences.setDownloadFolder(new File(notAFolder, "sub").getPath());
		download(host, "First");
		host.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Storage location not ready"), 15000);
		assertEquals(DownloadStatus.NOT_DOWNLOADED, status("First"));
	}
}
