/*
 * Robolectric tests that drive the playlist through the app's own screens. Each test subscribes to
 * episodes served by a local FeedServer and queues them with PlayerTest helpers. It then checks
 * three things: the queues PlaylistManager holds per playlist type, the audio playlist order
 * stored in the database, and the rows the playlist screen shows. The static helpers find each
 * tab's DragSortListView and send it synthetic touch events, so a test can reorder rows, swipe
 * them away, read titles and open row menus. Queue changes and playback land after the click that
 * causes them, so most checks wait with host.waitFor instead of asserting at once.
 */
package com.velbero.podcast.addict.v2;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RadioGroup;

import com.mobeta.android.dslv.DragSortListView;
import com.velbero.podcast.addict.v2.activity.AudioPlayerActivity;
import com.velbero.podcast.addict.v2.activity.EpisodeListActivity;
import com.velbero.podcast.addict.v2.activity.PlayListActivity;
import com.velbero.podcast.addict.v2.activity.PodcastListActivity;
import com.velbero.podcast.addict.v2.fragments.PlaylistAudioFragment;
import com.velbero.podcast.addict.v2.fragments.PlaylistVideoFragment;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.PlaylistManager;
import com.velbero.podcast.addict.v2.service.player.PlayerTask;
import com.velbero.podcast.addict.v2.util.StorageHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.velbero.podcast.addict.v2.PlayerTest.enqueue;
import static com.velbero.podcast.addict.v2.PlayerTest.listen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Enqueueing and dequeueing, the playlist screen, its drag, swipe, row actions and menu, and playing through. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

	/** A fourth audio item, a day after the third. */
	static final String ITEM4 = PlayerTest.ITEM3.replace("Third", "Fourth").replace("ep-3", "ep-4").replace("ep3.mp3", "ep4.mp3").replace("Wed, 03", "Thu, 04");
	/**
	 * Newest first: Fourth, Third, Second, First. The tests show First landing in the video queue
	 * and the other three in the audio queue.
	 */
	static final String ITEMS = ITEM4 + PlayerTest.ITEM3 + SubscribeTest.ITEM2 + SubscribeTest.ITEM1;

	/**
	 * JUnit builds a new instance for each test method, so each test gets its own server, which is
	 * stopped after the test.
	 */
	final FeedServer server;
	final PodcastAddictApplication app = PodcastAddictApplication.getInstance();

	public PlaylistTest() throws Exception {
		server = new FeedServer();
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Copies into an ArrayList so that assertEquals uses List equality, element by element in
	 * order, whatever collection getPlaylist returns.
	 */
	static List<Long> queue(PlaylistType type) {
		return new ArrayList<Long>(PlaylistManager.getInstance().getPlaylist(type));
	}

	/**
	 * Keys come back in the order the titles are given, because they are compared against queue
	 * order. A title missing from the map throws NullPointerException.
	 */
	static List<Long> ids(Map<String, Episode> episodes, String... titles) {
		List<Long> ids = new ArrayList<Long>();
		for (String title : titles) {
			ids.add(episodes.get(title).getKey());
		}
		return ids;
	}

	/** Opens the playlist screen from the drawer's row. */
	static PlayListActivity openPlaylist(Host host) throws Exception {
		// The drawer row is found by its position, the third child of mainScreenList. A change to
		// the order of the drawer's rows sends this click elsewhere.
		PodcastListActivity list = SubscribeTest.podcastList(host);
		((ViewGroup) list.findViewById(R.id.mainScreenList)).getChildAt(2).performClick();
		// Starts the playlist screen from the intent the podcast list recorded as started by the
		// click.
		return host.start(PlayListActivity.class, shadowOf(list).getNextStartedActivity());
	}

	/** The list of the audio or video tab. */
	static DragSortListView list(PlayListActivity screen, Class<? extends Fragment> tab) {
		// Checks every fragment the support manager holds, and takes the first one of the
		// requested tab class.
		for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
			if (tab.isInstance(fragment)) {
				return (DragSortListView) ((ListFragment) fragment).getListView();
			}
		}
		// Fails with the tab's class name when no fragment of that class is attached.
		throw new AssertionError(tab.getSimpleName());
	}

	/** Taps the video tab's title and returns its list. */
	static DragSortListView videoTab(Host host, PlayListActivity screen) throws Exception {
		((ViewGroup) ((ViewGroup) screen.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(1).performClick();
		// Lets the tab switch finish before the video fragment's list is looked up.
		host.settle();
		return list(screen, PlaylistVideoFragment.class);
	}

	/** Presses the row's drag handle and lifts the finger over the row at position to. */
	static void drag(DragSortListView list, int from, int to) {
		// Both rectangles are in the list's own coordinates, because the events are dispatched to
		// the list itself. For example, drag(audio, 2, 0) on Third, Second, Fourth yields Fourth,
		// Third, Second.
		Rect handle = bounds(list, list.getChildAt(from).findViewById(R.id.grabber));
		Rect target = bounds(list, list.getChildAt(to));
		touch(list, MotionEvent.ACTION_DOWN, handle.centerX(), handle.centerY());
		// The finger moves only vertically, staying on the handle's x, so the list reads the
		// gesture as a drag and not a swipe.
		touch(list, MotionEvent.ACTION_MOVE, handle.centerX(), target.centerY());
		touch(list, MotionEvent.ACTION_UP, handle.centerX(), target.centerY());
	}

	/** Swipes the row at position sideways across most of the list. */
	static void swipe(DragSortListView list, int position) {
		// The finger starts at 40% of the row width, moves to 60%, and lifts at 90%, all on the
		// row's vertical centre. For a 480-pixel row that is x = 192, then 288, then 432.
		Rect row = bounds(list, list.getChildAt(position));
		touch(list, MotionEvent.ACTION_DOWN, row.width() * 4 / 10, row.centerY());
		touch(list, MotionEvent.ACTION_MOVE, row.width() * 6 / 10, row.centerY());
		touch(list, MotionEvent.ACTION_UP, row.width() * 9 / 10, row.centerY());
	}

	/**
	 * getDrawingRect gives the view's bounds in its own coordinates.
	 * offsetDescendantRectToMyCoords shifts them into the list's coordinates, and it throws
	 * IllegalArgumentException if the view is not a descendant of the list.
	 */
	private static Rect bounds(ViewGroup list, View view) {
		Rect bounds = new Rect();
		view.getDrawingRect(bounds);
		list.offsetDescendantRectToMyCoords(view, bounds);
		return bounds;
	}

	private static void touch(View list, int action, int x, int y) {
		// Every event has down time and event time 0 and no meta state. Only the action and the
		// position differ.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/**
	 * Keeps the first text of each row, which these tests treat as the episode title.
	 */
	static List<String> titles(AbsListView list) {
		List<String> titles = new ArrayList<String>();
		for (List<String> row : SubscribeTest.rows(list)) {
			titles.add(row.get(0));
		}
		return titles;
	}

	@Test
	public void theEpisodeScreenAndAListRowQueueEpisodesInThePlaylistOfTheirTypeAndTakeThemOut() throws Exception {
		Host host = new Host();
		Map<String, Episode> episodes = PlayerTest.subscribe(host, server, ITEMS, 60000);
		// The first press puts First, a video episode, into the video queue.
		PlayerTest.episodeScreen(host, episodes.get("First")).findViewById(R.id.enqueueButton).performClick();
		enqueue(host, episodes.get("Third"));
		// The toast comes from queueing Third, which goes into the audio queue alone.
		assertEquals("1 episode added to the playlist", ShadowToast.getTextOfLatestToast());
		assertEquals(ids(episodes, "Third"), queue(PlaylistType.PLAYLIST_AUDIO));
		assertEquals(ids(episodes, "First"), queue(PlaylistType.PLAYLIST_VIDEO));
		// Pressing the same button again on an episode that is already queued takes it out.
		PlayerTest.episodeScreen(host, episodes.get("First")).findViewById(R.id.enqueueButton).performClick();
		host.waitFor(() -> queue(PlaylistType.PLAYLIST_VIDEO).isEmpty(), 5000);

		PodcastListActivity podcasts = SubscribeTest.podcastList(host);
		// The first podcast row opens that podcast's episode list.
		shadowOf((AbsListView) podcasts.findViewById(android.R.id.list)).performItemClick(0);
		EpisodeListActivity list = host.start(EpisodeListActivity.class, shadowOf(podcasts).getNextStartedActivity());
		AbsListView rows = (AbsListView) list.findViewById(android.R.id.list);
		SubscribeTest.contextMenu(host, rows, DownloadTest.row(rows, "Second"), R.id.enqueue);
		SubscribeTest.contextMenu(host, rows, DownloadTest.row(rows, "Third"), R.id.dequeue);
		// Second is queued and Third is dequeued from the list rows, leaving only Second in the
		// audio queue.
		host.waitFor(() -> queue(PlaylistType.PLAYLIST_AUDIO).equals(ids(episodes, "Second")), 5000);
	}

	@Test
	public void aDownloadedEpisodeIsQueuedAsTheAutomaticPlaylistSettingSays() throws Exception {
		// Mode "1" of the automatic playlist setting is the one under which a finished download
		// enters the playlist. The two downloads in this test check mode "1" against mode "0".
		app.getPreferences().edit().putBoolean("pref_performWalledGardenTest", false).putString("pref_automaticPlaylist", "1").commit();
		// Only these two media paths are served, one with each content type.
		server.put("/ep2.mp3", DownloadTest.MEDIA, "audio/mpeg", null, null);
		server.put("/ep1.mp4", DownloadTest.MEDIA, "video/mp4", null, null);
		Host host = new Host();
		Map<String, Episode> episodes = PlayerTest.subscribe(host, server, SubscribeTest.ITEM2 + SubscribeTest.ITEM1, 60000);
		// Nothing is queued before the download, so a later queue entry can only come from the
		// download.
		assertTrue(queue(PlaylistType.PLAYLIST_AUDIO).isEmpty());
		shadowOf(PlayerTest.episodeScreen(host, episodes.get("Second"))).clickMenuItem(R.id.download);
		host.waitFor(() -> queue(PlaylistType.PLAYLIST_AUDIO).equals(ids(episodes, "Second")), 15000);
		// set back to "disabled", a download stays out of the playlist
		app.getPreferences().edit().putString("pref_automaticPlaylist", "0").commit();
		shadowOf(PlayerTest.episodeScreen(host, episodes.get("First"))).clickMenuItem(R.id.download);
		host.waitFor(() -> app.getDatabase().getEpisodeById(episodes.get("First").getKey()).getDownloadStatus() == DownloadStatus.DOWNLOADED, 15000);
		// A wait cannot prove that something never happens. Sleeping briefly after the DOWNLOADED
		// status gives a late queue entry time to appear before the emptiness check.
		Thread.sleep(300);
		assertTrue(queue(PlaylistType.PLAYLIST_VIDEO).isEmpty());
	}

	/**
	 * A row counts as marked only when its inner view has the selected_row colour and its play
	 * button is visible. A background that is not a ColorDrawable throws ClassCastException.
	 */
	static boolean marked(AbsListView list, int position) {
		View row = ((ViewGroup) list.getChildAt(position)).getChildAt(0);
		return ((ColorDrawable) row.getBackground()).getColor() == list.getResources().getColor(R.color.selected_row)
				&& row.findViewById(R.id.playButton).getVisibility() == View.VISIBLE;
	}

	@Test
	public void thePlaylistScreenListsEachTabInOrderWithDurationsMarksTheCurrentOneAndPlaysATappedOne() throws Exception {
		Host host = new Host();
		Map<String, Episode> episodes = PlayerTest.subscribe(host, server, ITEMS, 60000);
		enqueue(host, episodes.get("Third"), episodes.get("Second"), episodes.get("First"));
		PlayListActivity screen = openPlaylist(host);
		DragSortListView audio = list(screen, PlaylistAudioFragment.class);
		// Each tab title carries its count: Third and Second are audio, and First is video.
		assertEquals(Arrays.asList("Audio (2)", "Video (1)"), StartApp.texts(screen.findViewById(R.id.indicator)));
		// The current row, Third, shows a negative time where Second shows its date and duration.
		assertEquals(Arrays.asList(Arrays.asList("Third", "Loopback Radio", "-00:59"), Arrays.asList("Second", "Loopback Radio", "1/2/24", "12:34")), SubscribeTest.rows(audio));
		assertTrue(marked(audio, 0));
		assertFalse(marked(audio, 1));

		// Tapping the second row makes Second the playing episode, and the marker moves with it.
		shadowOf(audio).performItemClick(1);
		host.waitFor(() -> PlayerTask.getInstance().getCurrentEpisodeId() == episodes.get("Second").getKey() && PlayerTask.getInstance().isPlaying(), 10000);
		assertTrue(marked(audio, 1));
		assertFalse(marked(audio, 0));

		DragSortListView video = videoTab(host, screen);
		// Switching tabs also switches the screen's playlist type.
		assertEquals(PlaylistType.PLAYLIST_VIDEO, screen.getPlaylistType());
		assertEquals(Arrays.asList(Arrays.asList("First", "Loopback Radio", "-01:02:03")), SubscribeTest.rows(video));
	}

	@Test
	public void dragAndSwipeReorderAndRemoveTheStoredEntriesAndThePlayersPreviousFollows() throws Exception {
		Host host = new Host();
		Map<String, Episode> episodes = PlayerTest.subscribe(host, server, ITEMS, 60000);
		enqueue(host, episodes.get("Third"), episodes.get("Second"), episodes.get("Fourth"), episodes.get("First"));
		PlayListActivity screen = openPlaylist(host);
		DragSortListView audio = list(screen, PlaylistAudioFragment.class);
		drag(audio, 2, 0);
		host.settle();
		assertEquals(Arrays.asList("Fourth", "Third", "Second"), titles(audio));
		// The stored order follows the drag, not only the view.
		assertEquals(ids(episodes, "Fourth", "Third", "Second"), app.getDatabase().getAudioPlaylistIds());
		// Swiping the third row removes Second, leaving Fourth and Third.
		swipe(audio, 2);
		host.waitFor(() -> titles(audio).size() == 2, 5000);
		assertEquals("Episode 'Second' removed from the playlist", ShadowToast.getTextOfLatestToast());
		assertEquals(ids(episodes, "Fourth", "Third"), app.getDatabase().getAudioPlaylistIds());
		// the video tab's row, swiped away while an audio episode plays
		swipe(list(screen, PlaylistVideoFragment.class), 0);
		// The video tab's single row, First, is swiped away even though the video tab is not
		// shown.
		host.waitFor(() -> queue(PlaylistType.PLAYLIST_VIDEO).isEmpty(), 5000);

		// Third is now second in the audio queue, after Fourth, so the player has a previous
		// track.
		AudioPlayerActivity player = host.start(AudioPlayerActivity.class, ActivityHelper.createPlayerIntent(app, episodes.get("Third").getKey(), true, false, false, false));
		assertTrue(player.findViewById(R.id.previousTrack).isEnabled());
		player.findViewById(R.id.previousTrack).performClick();
		// Previous follows the reordered queue and lands on Fourth.
		host.waitFor(() -> PlayerTask.getInstance().getCurrentEpisodeId() == episodes.get("Fourth").getKey(), 10000);
	}

	/** The items a row's context menu offers. */
	static List<Integer> menuItems(Host host, AbsListView list, int position) throws Exception {
		// The context menu appears as an AlertDialog. Each adapter item is a MenuItem whose id is
		// collected.
		list.showContextMenuForChild(list.getChildAt(position));
		host.settle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		List<Integer> items = new ArrayList<Integer>();
		for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
			items.add(((android.view.MenuItem) dialog.getListView().getAdapter().getItem(i)).getItemId());
		}
		// Dismissed so that the next lookup of the latest dialog finds a new one.
		dialog.dismiss();
		return items;
	}

	@Test
	public void theRowActionsMoveAnEpisodeToTheTopTheBottomOrAfterTheCurrentOneAndDequeueDownloadOrDeleteIt() throws Exception {
		app.getPreferences().edit().putBoolean("pref_performWalledGardenTest", false).commit();
		server.put("/ep2.mp3", DownloadTest.MEDIA, "audio/mpeg", null, null);
		Host host = new Host();
		Map<String, Episode> episodes = PlayerTest.subscribe(host, server, ITEMS, 60000);
		enqueue(host, episodes.get("Third"), episodes.get("Second"), episodes.get("Fourth"));
		PlayListActivity screen = openPlaylist(host);
		DragSortListView audio = list(screen, PlaylistAudioFragment.class);
		// the first row can't go up, the last one down, and the current one and the one after it can't go after the current one
		List<Integer> first = menuItems(host, audio, 0);
		// The first row also lacks deleteAndDequeue, while it is not downloaded.
		assertFalse(first.contains(R.id.moveToTop) || first.contains(R.id.moveAfterNextEpisode) || first.contains(R.id.deleteAndDequeue));
		List<Integer> last = menuItems(host, audio, 2);
		assertFalse(last.contains(R.id.moveToBottom));
		assertTrue(last.contains(R.id.moveToTop) && last.contains(R.id.moveAfterNextEpisode));

		// Second moves from the middle to the end: Third, Second, Fourth becomes Third, Fourth,
		// Second.
		SubscribeTest.contextMenu(host, audio, 1, R.id.moveToBottom);
		assertEquals(Arrays.asList("Third", "Fourth", "Second"), titles(audio));
		// Second moves to the top, which pushes the current Third down to index 1. The current
		// index follows the episode.
		SubscribeTest.contextMenu(host, audio, 2, R.id.moveToTop);
		assertEquals(Arrays.asList("Second", "Third", "Fourth"), titles(audio));
		assertEquals(1, PlaylistManager.getInstance().getCurrentIndex());
		// Second, at index 0, moves to just after the current Third, giving Third, Second, Fourth.
		SubscribeTest.contextMenu(host, audio, 0, R.id.moveAfterNextEpisode);
		assertEquals(Arrays.asList("Third", "Second", "Fourth"), titles(audio));
		// The stored order in the database matches the order shown on screen.
		assertEquals(ids(episodes, "Third", "Second", "Fourth"), app.getDatabase().getAudioPlaylistIds());

		SubscribeTest.contextMenu(host, audio, 2, R.id.dequeue);
		host.waitFor(() -> titles(audio).size() == 2, 5000);
		assertEquals("Episode 'Fourth' removed from the playlist", ShadowToast.getTextOfLatestToast());
		// Downloads Second from the served ep2.mp3, then waits for the row's downloaded indicator
		// to become visible.
		SubscribeTest.contextMenu(host, audio, 1, R.id.downloadEpisode);
		host.waitFor(() -> ((ViewGroup) audio.getChildAt(1)).getChildAt(0).findViewById(R.id.downloaded).getVisibility() == View.VISIBLE, 15000);
		File file = StorageHelper.getEpisodeFile(app.getPodcast(episodes.get("Second").getPodcastId()), app.getDatabase().getEpisodeById(episodes.get("Second").getKey()));
		assertTrue(file.exists());
		// After the download, deleteAndDequeue removes both the file and the queue entry.
		SubscribeTest.contextMenu(host, audio, 1, R.id.deleteAndDequeue);
		host.waitFor(() -> titles(audio).equals(Arrays.asList("Third")), 5000);
		assertFalse(file.exists());
		assertEquals(ids(episodes, "Third"), queue(PlaylistType.PLAYLIST_AUDIO));
	}

	@Test
	public void inTheVideoTabARowMovesAfterTheCurrentVideoWhileAnAudioEpisodePlays() throws Exception {
		// Two more copies of the first item, renamed Fifth and Sixth with their own ids, give the
		// video tab three rows.
		String videos = SubscribeTest.ITEM1.replace("First", "Fifth").replace("ep-1", "ep-5") + SubscribeTest.ITEM1.replace("First", "Sixth").replace("ep-1", "ep-6");
		Host host = new Host();
		Map<String, Episode> episodes = PlayerTest.subscribe(host, server, videos + ITEMS, 60000);
		enqueue(host, episodes.get("Third"), episodes.get("Second"), episodes.get("First"), episodes.get("Fifth"), episodes.get("Sixth"));
		PlayListActivity screen = openPlaylist(host);
		// the audio episode playing is the second of its tab
		SubscribeTest.contextMenu(host, list(screen, PlaylistAudioFragment.class), 1, R.id.moveToTop);
		DragSortListView video = videoTab(host, screen);
		SubscribeTest.contextMenu(host, video, 2, R.id.moveAfterNextEpisode);
		// Sixth lands after First, the video tab's own current entry at index 0. Moving it after
		// index 1, the audio position, would have left First, Fifth, Sixth unchanged.
		assertEquals(Arrays.asList("First", "Sixth", "Fifth"), titles(video));
	}

	void menu(Host host, PlayListActivity screen, int item) throws Exception {
		// Settling after the click lets the dialogs and toasts the item opens exist before the
		// test reads them.
		shadowOf(screen).clickMenuItem(item);
		host.settle();
	}

	@Test
	public void theMenuDequeuesWhatIsNotDownloadedQueuesTheDownloadedDownloadsTheRestSortsTellsTheDurationAndClears() throws Exception {
		app.getPreferences().edit().putBoolean("pref_performWalledGardenTest", false).commit();
		server.put("/ep2.mp3", DownloadTest.MEDIA, "audio/mpeg", null, null);
		Host host = new Host();
		Map<String, Episode> episodes = PlayerTest.subscribe(host, server, ITEMS, 60000);
		enqueue(host, episodes.get("Third"), episodes.get("Second"), episodes.get("Fourth"));
		// Only Third is downloaded, so Second and Fourth are the undownloaded entries.
		PlaybackRulesTest.download(episodes.get("Third"), 60000);
		PlayListActivity screen = openPlaylist(host);
		DragSortListView audio = list(screen, PlaylistAudioFragment.class);

		menu(host, screen, R.id.dequeueUndownloadedEpisodes);
		// Both Second and Fourth are removed, leaving Third.
		assertEquals("2 episodes removed from the playlist", ShadowToast.getTextOfLatestToast());
		host.waitFor(() -> titles(audio).equals(Arrays.asList("Third")), 5000);
		PlaybackRulesTest.download(episodes.get("Fourth"), 60000);
		// Third is already queued, so only the newly downloaded Fourth is added.
		menu(host, screen, R.id.enqueueDownloadedEpisodes);
		assertEquals("1 episode added to the playlist", ShadowToast.getTextOfLatestToast());
		host.waitFor(() -> titles(audio).equals(Arrays.asList("Third", "Fourth")), 5000);
		enqueue(host, episodes.get("Second"));
		menu(host, screen, R.id.downloadEpisodes);
		// Second is the only queued episode not yet downloaded.
		assertTrue(ShadowToast.showedToast("1 new episode to download"));
		host.waitFor(() -> app.getDatabase().getEpisodeById(episodes.get("Second").getKey()).getDownloadStatus() == DownloadStatus.DOWNLOADED, 15000);

		menu(host, screen, R.id.sort);
		AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
		((RadioGroup) sort.findViewById(R.id.radioGroup)).check(R.id.sortByPublicationDateDesc);
		sort.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Newest first by publication date: Fourth, Third, Second.
		host.waitFor(() -> titles(audio).equals(Arrays.asList("Fourth", "Third", "Second")), 5000);
		assertEquals(ids(episodes, "Fourth", "Third", "Second"), app.getDatabase().getAudioPlaylistIds());

		// what is left to hear: the playing one's minute and twice 12:34
		menu(host, screen, R.id.playlistDuration);
		// The sum is 1:00 + 12:34 + 12:34 = 60 + 754 + 754 = 1568 seconds, which is 26:08.
		assertEquals("26:08", ShadowToast.getTextOfLatestToast());

		menu(host, screen, R.id.clearPlayList);
		AlertDialog clear = (AlertDialog) ShadowDialog.getLatestDialog();
		// Clearing asks for confirmation before it acts.
		assertTrue(StartApp.texts(clear.getWindow().getDecorView()).contains(screen.getString(R.string.clearPlayListConfirmation)));
		clear.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the playing episode stays
		host.waitFor(() -> titles(audio).equals(Arrays.asList("Third")), 5000);
		// Clearing does not stop playback.
		assertTrue(PlayerTask.getInstance().isPlaying());
		menu(host, screen, R.id.clearPlayList);
		// With only the playing episode left, a second clear finds nothing to remove and says so.
		assertEquals(screen.getString(R.string.playListClearNone), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void whenAnEpisodeEndsTheNextInTheReorderedPlaylistPlaysAndWithRepeatAllTheLastLeadsToTheFirst() throws Exception {
		// Finished episodes stay queued, which is what lets the last check see the full queue
		// again after the wrap-around.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_automaticDequeue", false).commit();
		Host host = new Host();
		Map<String, Episode> episodes = PlayerTest.subscribe(host, server, ITEMS, 60000);
		enqueue(host, episodes.get("Third"), episodes.get("Second"), episodes.get("Fourth"));
		AudioPlayerActivity player = host.start(AudioPlayerActivity.class, ActivityHelper.createPlayerIntent(app, episodes.get("Third").getKey(), true, false, false, false));
		// One press on the loop button sets repeat all.
		player.findViewById(R.id.loopButton).performClick();
		assertEquals(RepeatMode.ALL, AppPreferences.getPlayerLoopMode());
		PlayListActivity screen = openPlaylist(host);
		DragSortListView audio = list(screen, PlaylistAudioFragment.class);
		// Second moves from index 1 to the end: Third, Second, Fourth becomes Third, Fourth,
		// Second.
		drag(audio, 1, 2);
		host.settle();
		assertEquals(Arrays.asList("Third", "Fourth", "Second"), titles(audio));

		// Each listen is followed by a wait until the next episode in the reordered queue plays.
		// The order is Fourth, then Second, then back to Third.
		listen(host, 61000);
		host.waitFor(() -> PlayerTask.getInstance().getCurrentEpisodeId() == episodes.get("Fourth").getKey() && PlayerTask.getInstance().isPlaying(), 10000);
		listen(host, 61000);
		host.waitFor(() -> PlayerTask.getInstance().getCurrentEpisodeId() == episodes.get("Second").getKey() && PlayerTask.getInstance().isPlaying(), 10000);
		assertTrue(marked(audio, 2));
		listen(host, 61000);
		host.waitFor(() -> PlayerTask.getInstance().getCurrentEpisodeId() == episodes.get("Third").getKey() && PlayerTask.getInstance().isPlaying(), 10000);
		assertEquals(ids(episodes, "Third", "Fourth", "Second"), queue(PlaylistType.PLAYLIST_AUDIO));
	}

	@Test
	public void aCastEpisodeThatEndsIsDequeuedWhenTheSettingsSaySo() throws Exception {
		Host host = new Host();
		Map<String, Episode> episodes = PlayerTest.subscribe(host, server, ITEMS, 60000);
		enqueue(host, episodes.get("Third"), episodes.get("Second"));
		// The broadcast is limited to the app's own package. It reports Third as completed on the
		// remote player.
		app.sendBroadcast(new Intent("com.bambuna.podcastaddict.remoteplayer.next_episode").setPackage(app.getPackageName())
				.putExtra("isCompleted", true).putExtra("episodeId", episodes.get("Third").getKey()));
		host.waitFor(() -> queue(PlaylistType.PLAYLIST_AUDIO).equals(ids(episodes, "Second")), 5000);
		// Besides leaving the queue, Third hands the current position to Second.
		assertEquals(episodes.get("Second").getKey(), PlaylistManager.getInstance().getCurrentId());
	}
}
