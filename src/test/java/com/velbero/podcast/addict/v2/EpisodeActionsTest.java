/*
 * Robolectric tests of actions applied to several episodes at once, from the contextual bar of the
 * multi-selection and from a row's context menu, with results checked in the database, the
 * playlists, toasts, files on storage and the feed server's request counts. Each test gets its own
 * FeedServer, filled in the constructor with a three-item feed and shut down by stop() after the
 * test. select() opens the selection mode, checks rows by position and fires an action, using
 * contextualMenu() to find the contextual bar's menu in the view tree. states() and unread() turn
 * the database and the podcast list into strings for assertions.
 */
package com.velbero.podcast.addict.v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.widget.ActionMenuView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.velbero.podcast.addict.v2.activity.EpisodeListActivity;
import com.velbero.podcast.addict.v2.activity.FilteredEpisodeListActivity;
import com.velbero.podcast.addict.v2.activity.PodcastListActivity;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.helpers.EpisodeHelper;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.PlaylistManager;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.util.StorageHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Actions on many episodes from the multi-selection and the list menus. */
@RunWith(RobolectricTestRunner.class)
public class EpisodeActionsTest {

	final FeedServer server;
	/**
	 * Shared by every helper and assertion here, so reads see what the activities and helpers
	 * wrote.
	 */
	final PodcastDatabase db = PodcastAddictApplication.getInstance().getDatabase();

	public EpisodeActionsTest() throws Exception {
		server = new FeedServer();
		// The list shows these newest first, as rows 0 Alpha, 1 Second, 2 First.
		server.put("/feed.xml", SubscribeTest.feed(server, EpisodeListTest.ITEM3 + SubscribeTest.ITEM2 + SubscribeTest.ITEM1), "application/rss+xml");
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Depth-first search of the view tree, returning the first match or null. The loop condition
	 * also ends at once for a leaf view, so non-groups fall straight to null.
	 */
	static Menu contextualMenu(View view) {
		// The parent's class name is checked so that any other ActionMenuView in the tree is
		// skipped and only the contextual bar's menu is returned.
		if (view instanceof ActionMenuView && view.getParent().getClass().getSimpleName().equals("ActionBarContextView")) {
			return ((ActionMenuView) view).getMenu();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Menu menu = contextualMenu(((ViewGroup) view).getChildAt(i));
			if (menu != null) {
				return menu;
			}
		}
		return null;
	}

	/** Starts the multi-selection from the list's menu, checks the rows and picks an action of the contextual bar. */
	static void select(Host host, Activity activity, int action, int... rows) throws Exception {
		shadowOf(activity).clickMenuItem(R.id.actionMode);
		// The selection mode has to be up before rows are clicked, or the clicks would not check
		// them.
		host.settle();
		AbsListView list = (AbsListView) activity.findViewById(android.R.id.list);
		for (int row : rows) {
			shadowOf(list).performItemClick(row);
		}
		// select() does not check for null, so it throws NullPointerException if no contextual bar
		// was found.
		contextualMenu(activity.getWindow().getDecorView()).performIdentifierAction(action, 0);
		host.settle();
	}

	/**
	 * One "title [read] [favorite] status [at position]; " entry per episode, in the database's
	 * order (First, Second, Alpha), which is the reverse of the list. Each entry is reloaded by
	 * key so the flags come from the stored row, e.g. "Second NOT_DOWNLOADED; " for an unread
	 * episode at position 0.
	 */
	String states(long podcastId) {
		StringBuilder states = new StringBuilder();
		for (Episode summary : db.getEpisodesOfPodcast(podcastId)) {
			Episode e = db.getEpisodeById(summary.getKey());
			states.append(e.getTitle()).append(e.isSeen() ? " read" : "").append(e.isFavorite() ? " favorite" : "")
					.append(" ").append(e.getDownloadStatus()).append(e.getPositionToResume() > 0 ? " at " + e.getPositionToResume() : "").append("; ");
		}
		return states.toString();
	}

	static String unread(PodcastListActivity podcasts) {
		// onUpdate() refreshes the podcast list first, so the count reflects the latest changes.
		podcasts.onUpdate();
		return SubscribeTest.rows((AbsListView) podcasts.findViewById(android.R.id.list)).get(0).get(0);
	}

	@Test
	public void selectedEpisodesAreMarkedQueuedDownloadedAndDeletedAndTheCountersFollow() throws Exception {
		final Host host = new Host();
		final EpisodeListActivity list = host.start(EpisodeListActivity.class, EpisodeListTest.tapPodcast(host, server, 3));
		final long podcastId = list.getCurrentPodcast().getKey();
		PodcastListActivity podcasts = SubscribeTest.podcastList(host);
		// All three episodes start unread.
		assertEquals("3", unread(podcasts));

		// rows: Alpha (audio), Second (audio), First (video)
		select(host, list, R.id.markRead, 0, 2);
		host.waitFor(() -> "2 episodes marked as read".equals(ShadowToast.getTextOfLatestToast()), 5000);
		// Rows 0 and 2 are Alpha and First, so Second alone stays unread and the count drops from
		// 3 to 1.
		assertEquals("First read NOT_DOWNLOADED; Second NOT_DOWNLOADED; Alpha read NOT_DOWNLOADED; ", states(podcastId));
		assertEquals("1", unread(podcasts));
		select(host, list, R.id.markUnRead, 0);
		host.waitFor(() -> "1 episode marked as unread".equals(ShadowToast.getTextOfLatestToast()), 5000);
		// Unmarking Alpha brings the count back to 2.
		assertEquals("2", unread(podcasts));

		final List<Long> ids = EpisodeListTest.ids(db, podcastId, "Alpha", "Second", "First");
		// Selecting all three splits them by media type: Alpha and Second go to the audio
		// playlist, First to the video one, in list order.
		select(host, list, R.id.enqueue, 0, 1, 2);
		host.waitFor(() -> PlaylistManager.getInstance().getPlaylist(PlaylistType.PLAYLIST_VIDEO).size() == 1, 5000);
		assertEquals(ids.subList(0, 2), PlaylistManager.getInstance().getPlaylist(PlaylistType.PLAYLIST_AUDIO));
		assertEquals(ids.subList(2, 3), PlaylistManager.getInstance().getPlaylist(PlaylistType.PLAYLIST_VIDEO));
		// Row 1 is Second, so only Alpha stays queued.
		select(host, list, R.id.dequeue, 1);
		host.waitFor(() -> PlaylistManager.getInstance().getPlaylist(PlaylistType.PLAYLIST_AUDIO).size() == 1, 5000);
		assertEquals(ids.subList(0, 1), PlaylistManager.getInstance().getPlaylist(PlaylistType.PLAYLIST_AUDIO));

		// a download is handed to the service, which fetches the file
		select(host, list, R.id.downloadEpisode, 0);
		// The quantity is 1 because a single episode was selected.
		assertTrue(ShadowToast.showedToast(String.format(list.getResources().getQuantityString(R.plurals.downloadingSelectedEpisodes, 1), 1)));
		// /ep3.mp3 is Alpha's enclosure.
		host.waitFor(() -> server.count("/ep3.mp3") > 0, 10000);

		// only downloaded episodes are deleted, after a confirmation
		Podcast podcast = list.getCurrentPodcast();
		Episode first = db.getEpisodeById(ids.get(2));
		// Only First gets a file and the DOWNLOADED status, so of the three selected rows only it
		// is deleted.
		EpisodeListTest.downloaded(podcast, first);
		select(host, list, R.id.deleteEpisode, 0, 1, 2);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The wait ends once the deletion has reset First's status.
		host.waitFor(() -> db.getEpisodeById(ids.get(2)).getDownloadStatus() == DownloadStatus.NOT_DOWNLOADED, 5000);
		assertFalse(StorageHelper.getPodcastFile(podcast.getSlug(), first.getKey() + ".mp3").exists());
		assertEquals("Episode 'First' deleted...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void olderEpisodesAreMarkedReadProgressIsResetAndDownloadedEpisodesAreNotFetchedAgain() throws Exception {
		final Host host = new Host();
		final EpisodeListActivity list = host.start(EpisodeListActivity.class, EpisodeListTest.tapPodcast(host, server, 3));
		final long podcastId = list.getCurrentPodcast().getKey();
		final List<Long> ids = EpisodeListTest.ids(db, podcastId, "Alpha", "Second", "First");
		AbsListView rows = (AbsListView) list.findViewById(android.R.id.list);

		// older than Alpha: two episodes, so the user confirms; nothing is older than First
		SubscribeTest.contextMenu(host, rows, 0, R.id.markOlderEpisodesRead);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(StartApp.texts(confirm.getWindow().getDecorView()).contains("Mark the 2 older episodes as read?"));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.waitFor(() -> db.getEpisodeById(ids.get(1)).isSeen() && db.getEpisodeById(ids.get(2)).isSeen(), 5000);
		// The episode the menu was opened on is not itself marked.
		assertFalse(db.getEpisodeById(ids.get(0)).isSeen());
		// Row 2 is First, the oldest, so there is nothing to mark and a toast replaces the dialog.
		SubscribeTest.contextMenu(host, rows, 2, R.id.markOlderEpisodesRead);
		assertEquals(list.getString(R.string.noEpisodeMarkedRead), ShadowToast.getTextOfLatestToast());

		// the list of episodes to resume: resetting their progress empties it
		EpisodeHelper.updateEpisodePosition(ids.get(1), 30000);
		EpisodeHelper.updateEpisodePosition(ids.get(2), 60000);
		PodcastListActivity podcasts = SubscribeTest.podcastList(host);
		((ViewGroup) podcasts.findViewById(R.id.episodeFiltersList)).getChildAt(3).performClick();
		final FilteredEpisodeListActivity resume = host.start(FilteredEpisodeListActivity.class, shadowOf(podcasts).getNextStartedActivity());
		// Only the two episodes given a position appear: Second (30000) and First (60000).
		assertEquals(Arrays.asList("Second", "First"), EpisodeListTest.titles(resume));
		select(host, resume, R.id.resetProgress, 0, 1);
		// Once both positions are back to 0, the list has nothing left to show.
		host.waitFor(() -> EpisodeListTest.titles(resume).isEmpty(), 5000);
		assertEquals(0, db.getEpisodeById(ids.get(2)).getPositionToResume());

		// of a downloaded and a new episode, only the new one is downloaded
		EpisodeListTest.downloaded(list.getCurrentPodcast(), db.getEpisodeById(ids.get(0)));
		select(host, list, R.id.downloadEpisode, 0, 1);
		// Two rows are selected, but the toast counts one, since Alpha is already downloaded.
		assertTrue(ShadowToast.showedToast(String.format(list.getResources().getQuantityString(R.plurals.downloadingSelectedEpisodes, 1), 1)));
		host.waitFor(() -> server.count("/ep2.mp3") > 0, 10000);
		// Alpha's enclosure is never requested, and its status stays DOWNLOADED.
		assertEquals(0, server.count("/ep3.mp3"));
		assertEquals(DownloadStatus.DOWNLOADED, db.getEpisodeById(ids.get(0)).getDownloadStatus());
	}
}
