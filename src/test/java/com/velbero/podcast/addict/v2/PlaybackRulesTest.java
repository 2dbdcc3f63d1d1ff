/*
 * Drives the app's player under Robolectric to check the playback speed, the sleep timer and what
 * happens when an episode reaches its end. Each test subscribes to a feed from a FeedServer
 * through PlayerTest's static helpers and queues episodes so the player service starts. It then
 * works the player screen's menu dialogs or sends player broadcasts, and checks PlayerTask, the
 * preferences, the database and the toasts. The Speaker shadow stands in for MediaPlayer so the
 * speed the app applies can be read back. Media time passes only through listen, which advances
 * the main looper, so a 60000 ms episode ends after a listen of 61000 ms.
 */
package com.velbero.podcast.addict.v2;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.velbero.podcast.addict.v2.activity.AudioPlayerActivity;
import com.velbero.podcast.addict.v2.activity.EpisodeListActivity;
import com.velbero.podcast.addict.v2.activity.PodcastListActivity;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.EpisodeHelper;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.PlaylistManager;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.service.player.PlayerTask;
import com.velbero.podcast.addict.v2.util.StorageHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import static com.velbero.podcast.addict.v2.PlayerTest.enqueue;
import static com.velbero.podcast.addict.v2.PlayerTest.listen;
import static com.velbero.podcast.addict.v2.PlayerTest.subscribe;
import static com.velbero.podcast.addict.v2.PlayerTest.waitPlaying;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The playback speed, the sleep timer and what happens when an episode ends. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaybackRulesTest.Speaker.class)
public class PlaybackRulesTest {

	/** The device's media player, which tells the speed it is given. */
	@Implements(MediaPlayer.class)
	public static class Speaker extends ShadowMediaPlayer {
		/**
		 * Static because Robolectric creates the shadow, so tests read it through the class; it
		 * also keeps its value from one test to the next, which is why the constructor resets it.
		 */
		static float speed = 1.0f;

		/**
		 * Records each speed the app sets on the device player; only the last call's value is
		 * kept.
		 */
		@Implementation
		protected void setPlaybackParams(PlaybackParams params) {
			speed = params.getSpeed();
		}
	}

	/**
	 * JUnit builds a new instance for each test, so each test gets its own server, which stop()
	 * shuts after the test.
	 */
	final FeedServer server;
	final PodcastAddictApplication app = PodcastAddictApplication.getInstance();

	public PlaybackRulesTest() throws Exception {
		server = new FeedServer();
		// Clears the speed an earlier test left, so a test that never sets one reads 1.0.
		Speaker.speed = 1.0f;
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Opens the audio player screen with the same intent the app builds, hosted by Host so that
	 * later settle and waitFor calls drive it.
	 */
	AudioPlayerActivity player(Host host, Episode episode) throws Exception {
		return host.start(AudioPlayerActivity.class, ActivityHelper.createPlayerIntent(app, episode.getKey(), true, false, false, false));
	}

	/**
	 * Clicks the menu item, lets the posted work run, then takes the newest dialog Robolectric
	 * recorded; the cast fails if the item opened something other than an AlertDialog.
	 */
	AlertDialog menuDialog(Host host, AudioPlayerActivity player, int item) throws Exception {
		shadowOf(player).clickMenuItem(item);
		host.settle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Settling after the click lets the dialog's effect reach the player service before the caller
	 * asserts.
	 */
	void ok(Host host, AlertDialog dialog) throws Exception {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
	}

	/**
	 * The action is appended to the prefix the player listens on, e.g. "stop" or "15mntimer";
	 * settling lets the receiver run before the caller checks.
	 */
	void send(Host host, String action) throws Exception {
		app.sendBroadcast(new Intent("com.bambuna.podcastaddict.service.player." + action));
		host.settle();
	}

	/** A download of the episode, its file in place as the downloader leaves it. */
	static File download(Episode episode, int duration) throws Exception {
		// Reloads the episode by key so the status update works on the stored copy, not the one
		// returned at subscription.
		Episode cached = EpisodeHelper.getEpisode(episode.getKey());
		Podcast podcast = PodcastAddictApplication.getInstance().getPodcast(cached.getPodcastId());
		// The file sits in the podcast's folder under its slug, named from the key, e.g.
		// "episode5.mp3" for key 5.
		File file = StorageHelper.getPodcastFile(podcast.getSlug(), "episode" + cached.getKey() + ".mp3");
		// 64 zero bytes are enough, because playback goes through ShadowMediaPlayer and the media
		// info registered below, not through decoding the file.
		Files.write(file.toPath(), new byte[64]);
		EpisodeHelper.setEpisodeNotes(cached, file.getName());
		// Marking it DOWNLOADED makes the app pick the local file over the stream.
		EpisodeHelper.updateDownloadStatusWithResult(Collections.singletonList(cached), DownloadStatus.DOWNLOADED);
		// Without an entry for the file's path, the shadow player would have no duration to report
		// for it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(duration, 0));
		return file;
	}

	@Test
	public void theSpeedDialogSetsThePodcastsSpeedOverTheGlobalOneAndThePlayerAppliesIt() throws Exception {
		// Set before subscribing, so the queued episode starts at 1.2 from the global setting
		// alone, as the assert below shows.
		AppPreferences.setSpeedAdjustment(1.2f); // the default speed of the settings
		Host host = new Host();
		Episode second = subscribe(host, server, SubscribeTest.ITEM2, 600000).get("Second");
		enqueue(host, second);
		assertEquals(1.2f, Speaker.speed, 0.001f);

		AudioPlayerActivity player = player(host, second);
		AlertDialog dialog = menuDialog(host, player, R.id.speedAdjustment);
		assertTrue(((Switch) dialog.findViewById(R.id.switchOnOff)).isChecked());
		assertEquals("1.2x", ((TextView) dialog.findViewById(R.id.speed)).getText().toString());
		// Each press adds 0.1, so three presses take 1.2 to 1.5.
		for (int i = 0; i < 3; i++) {
			dialog.findViewById(R.id.increase).performClick();
		}
		ok(host, dialog);
		waitPlaying(host);
		assertEquals(1.5f, Speaker.speed, 0.001f);
		// OK saves the new speed for this podcast only; the next assert shows the global 1.2
		// untouched.
		assertEquals(1.5f, AppPreferences.getSpeedAdjustmentForPodcast(second.getPodcastId()), 0.001f);
		assertEquals(1.2f, AppPreferences.getSpeedAdjustment(), 0.001f);

		// the speed changes while the bar moves, and Cancel puts it back
		dialog = menuDialog(host, player, R.id.speedAdjustment);
		dialog.findViewById(R.id.decrease).performClick();
		// The speed is applied while the dialog is still open: one step down from 1.5 gives 1.4.
		assertEquals(1.4f, Speaker.speed, 0.001f);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.settle();
		// Cancel restores the speed saved for the podcast.
		assertEquals(1.5f, Speaker.speed, 0.001f);

		// switched off, the podcast plays at normal speed
		dialog = menuDialog(host, player, R.id.speedAdjustment);
		((Switch) dialog.findViewById(R.id.switchOnOff)).setChecked(false);
		ok(host, dialog);
		waitPlaying(host);
		// With the switch off, the player drops to 1.0 even though 1.5 and 1.2 remain stored.
		assertEquals(1.0f, Speaker.speed, 0.001f);
		assertFalse(AppPreferences.isSpeedPlaybackOn(second.getPodcastId()));
	}

	@Test
	public void theSleepTimerStopsPlaybackAtTheEpisodesEndOrWhenTimeIsUp() throws Exception {
		Host host = new Host();
		// Two 60000 ms episodes with Third queued first, so stopping at the episode's end can be
		// told apart from the playlist moving on to Second.
		Map<String, Episode> episodes = subscribe(host, server, PlayerTest.ITEM3 + SubscribeTest.ITEM2, 60000);
		enqueue(host, episodes.get("Third"), episodes.get("Second"));
		AudioPlayerActivity player = player(host, episodes.get("Third"));

		AlertDialog dialog = menuDialog(host, player, R.id.sleepTimer);
		TimePicker picker = (TimePicker) dialog.findViewById(R.id.timePicker);
		picker.setCurrentHour(0);
		picker.setCurrentMinute(20);
		((CheckBox) dialog.findViewById(R.id.stopWhenEpisodeDoneCheckBox)).setChecked(true);
		ok(host, dialog);
		PlayerTask task = PlayerTask.getInstance();
		// The timer starts in the service after OK rather than at once, so the test polls.
		host.waitFor(() -> task.isSleepTimerEnabled(), 2000);
		assertEquals("Sleep timer set: 20 minutes", ShadowToast.getTextOfLatestToast());
		// 61000 ms passes Third's 60000 ms end long before the 20 minutes; because the
		// end-of-episode box was checked, the player clears its episode instead of starting
		// Second.
		listen(host, 61000);
		host.waitFor(() -> task.getCurrentEpisodeId() == -1, 5000);
		assertFalse(task.isPlaying());
		assertFalse(task.isSleepTimerEnabled());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 1000001 must be gone once the player has stopped.
		assertNull(shadowOf(notifications).getNotification(1000001));

		// the timer actions of the notification and widgets
		send(host, "play");
		waitPlaying(host);
		send(host, "15mntimer");
		host.waitFor(() -> task.isSleepTimerEnabled(), 2000);
		// 15 minutes is 900000 ms; the 2000 ms tolerance covers the time already run before the
		// read.
		assertEquals(900000, task.getRemainingSleepTime(), 2000);
		// the dialog of a running timer shows the time left and disables it
		dialog = menuDialog(host, player, R.id.sleepTimer);
		assertEquals("Disable timer", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// A 15-minute timer read a moment later shows 15:00 or 14:xx, hence the pattern.
		assertTrue(((TextView) dialog.findViewById(R.id.remainingTime)).getText().toString().matches("1[45]:[0-5][0-9]"));
		assertEquals(View.GONE, dialog.findViewById(R.id.timePicker).getVisibility());
		// For a running timer the positive button reads "Disable timer", so OK turns the timer
		// off.
		ok(host, dialog);
		host.waitFor(() -> !task.isSleepTimerEnabled(), 2000);
		assertEquals("Sleep timer disabled", ShadowToast.getTextOfLatestToast());
		send(host, "60mntimer");
		host.waitFor(() -> task.isSleepTimerEnabled(), 2000);
		// Shows that the stoptimer broadcast cancels a timer that a broadcast started.
		send(host, "stoptimer");
		host.waitFor(() -> !task.isSleepTimerEnabled(), 2000);
		send(host, "30mntimer");
		host.waitFor(() -> task.isSleepTimerEnabled(), 2000);
		assertEquals(1800000, task.getRemainingSleepTime(), 2000);
		// the half hour passes
		ReflectionHelpers.setField(ReflectionHelpers.getField(task, "sleepTimer"), "remainingMillis", 1000L);
		host.waitFor(() -> !task.isSleepTimerEnabled(), 5000);
		// When the timer runs out, playback stops and the toast polled below is shown.
		assertFalse(task.isPlaying());
		host.waitFor(() -> "Sleep timer: playback stopped".equals(ShadowToast.getTextOfLatestToast()), 2000);
	}

	@Test
	public void anEndedEpisodeIsMarkedReadAndDequeuedAndTheNextPlaylistEpisodePlays() throws Exception {
		Host host = new Host();
		Map<String, Episode> episodes = subscribe(host, server, PlayerTest.ITEM3 + SubscribeTest.ITEM2, 60000);
		Episode third = episodes.get("Third");
		Episode second = episodes.get("Second");
		enqueue(host, third, second);
		PlayerTask task = PlayerTask.getInstance();
		assertEquals(third.getKey(), task.getCurrentEpisodeId());
		AudioPlayerActivity player = player(host, third);

		// 61000 ms takes Third past its 60000 ms end, and the player moves on to the next playlist
		// entry.
		listen(host, 61000);
		waitPlaying(host);
		assertEquals(second.getKey(), task.getCurrentEpisodeId());
		assertEquals("Second", PlayerTest.text(player, R.id.episodeName));
		// Third can be marked read after Second has already started, so the test polls the
		// database.
		host.waitFor(() -> app.getDatabase().getEpisodeById(third.getKey()).isSeen(), 5000);
		// Only Second is left, because Third was taken out of the audio playlist when it ended.
		assertEquals(Arrays.asList(second.getKey()), PlaylistManager.getInstance().getPlaylist(PlaylistType.PLAYLIST_AUDIO));

		// the last one ends: the player stops and lets the episode go
		listen(host, 61000);
		// Second ends with nothing after it: the player clears its episode (-1) and the playlist
		// has no current entry.
		host.waitFor(() -> task.getCurrentEpisodeId() == -1 && PlaylistManager.getInstance().isCurrentEmpty(), 5000);
		assertFalse(task.isPlaying());
	}

	@Test
	public void aDownloadedEpisodePlaysFromItsFileFromAListRowAndIsDeletedAtItsEndWhenSet() throws Exception {
		// commit writes the setting at once, before the app reads it at the episode's end.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_deleteWhenDonePlaying", true).commit();
		Host host = new Host();
		Episode second = subscribe(host, server, SubscribeTest.ITEM2, 60000).get("Second");
		File file = download(second, 60000);
		PodcastListActivity podcasts = SubscribeTest.podcastList(host);
		// Clicking the first podcast only records the started intent; the next line starts that
		// episode list in the host.
		shadowOf((AbsListView) podcasts.findViewById(android.R.id.list)).performItemClick(0);
		EpisodeListActivity list = host.start(EpisodeListActivity.class, shadowOf(podcasts).getNextStartedActivity());
		// Plays the episode from the first row's context menu, not from the episode screen.
		SubscribeTest.contextMenu(host, (AbsListView) list.findViewById(android.R.id.list), 0, R.id.playEpisode);
		PlayerTask task = waitPlaying(host);
		assertEquals(second.getKey(), task.getCurrentEpisodeId());
		// Playing the local file, the task is not streaming and holds no URI.
		assertFalse(task.isStreaming());
		assertNull(task.getCurrentUri());

		listen(host, 61000);
		// After the 60000 ms end the file is deleted in the background, so the test polls for it
		// to vanish and for the toast.
		host.waitFor(() -> !file.exists(), 5000);
		host.waitFor(() -> "Episode 'Second' deleted".equals(ShadowToast.getTextOfLatestToast()), 5000);
		// Deleting the file also sets the stored status back to NOT_DOWNLOADED.
		assertEquals(DownloadStatus.NOT_DOWNLOADED, app.getDatabase().getEpisodeById(second.getKey()).getDownloadStatus());
	}

	@Test
	public void withMarkReadAndDequeueOffAndRepeatOneTheEndedEpisodeStaysAndPlaysAgain() throws Exception {
		// Turns off both marking read and automatic dequeue at the episode's end; commit applies
		// them before the player starts.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_markReadWhenDonePlaying", false).putBoolean("pref_automaticDequeue", false).commit();
		Host host = new Host();
		Map<String, Episode> episodes = subscribe(host, server, PlayerTest.ITEM3 + SubscribeTest.ITEM2, 60000);
		Episode third = episodes.get("Third");
		enqueue(host, third, episodes.get("Second"));
		AudioPlayerActivity player = player(host, third);
		// Two presses set repeat mode ONE (the first gives ALL, as PlayerTest checks).
		player.findViewById(R.id.loopButton).performClick();
		player.findViewById(R.id.loopButton).performClick();
		assertEquals(RepeatMode.ONE, AppPreferences.getPlayerLoopMode());

		listen(host, 61000);
		PlayerTask task = waitPlaying(host);
		assertEquals(third.getKey(), task.getCurrentEpisodeId());
		// Under repeat ONE the same episode starts again from its beginning, so its position is
		// under 5000 ms.
		assertTrue(task.getCurrentPosition() < 5000);
		// 300 ms of real time gives any background update after the restart a chance to land
		// before checking that the episode was not marked read.
		Thread.sleep(300);
		assertFalse(app.getDatabase().getEpisodeById(third.getKey()).isSeen());
		// Both episodes stay queued in their original order.
		assertEquals(Arrays.asList(third.getKey(), episodes.get("Second").getKey()), PlaylistManager.getInstance().getPlaylist(PlaylistType.PLAYLIST_AUDIO));
	}
}
