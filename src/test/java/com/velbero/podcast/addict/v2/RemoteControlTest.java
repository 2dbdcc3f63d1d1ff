/*
 * Drives a playing episode from outside the app and checks the player after each step. The remote
 * paths covered are the ongoing notification's buttons, broadcast actions sent to the player
 * receiver, media button key events, and headset plug, audio-becoming-noisy and Bluetooth
 * connection broadcasts. Each test subscribes to a feed on a local FeedServer, queues "Third" then
 * "Second", and uses PlayerTest's helpers to start playback. The SystemSession shadow stores the
 * last playback state and metadata the app hands its media session, so the tests can read what the
 * system would show. Each broadcast goes out through the application and is followed by settling
 * the host, because receivers and the player react on the main looper and on worker threads.
 */
package com.velbero.podcast.addict.v2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.MediaSessionLegacyHelper;
import android.media.session.PlaybackState;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.velbero.podcast.addict.v2.activity.AudioPlayerActivity;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.receiver.PodcastAddictMediaButtonReceiver;
import com.velbero.podcast.addict.v2.service.player.PlayerTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.velbero.podcast.addict.v2.PlayerTest.enqueue;
import static com.velbero.podcast.addict.v2.PlayerTest.subscribe;
import static com.velbero.podcast.addict.v2.PlayerTest.waitPlaying;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player notification, the media session, the player receiver, media buttons and audio outputs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RemoteControlTest.SystemSession.class)
public class RemoteControlTest {

	/** The system's side of a media session: it keeps the last state and metadata the app gave it. */
	@Implements(MediaSession.class)
	public static class SystemSession extends ShadowMediaSession {
		/**
		 * Null until the app publishes a state; the tests read it without a null check, so
		 * playback must already have started.
		 */
		PlaybackState state;
		MediaMetadata metadata;

		/**
		 * Replaces the framework method, so the state is kept here for the test to read.
		 */
		@Implementation
		protected void setPlaybackState(PlaybackState state) {
			this.state = state;
		}

		@Implementation
		protected void setMetadata(MediaMetadata metadata) {
			this.metadata = metadata;
		}
	}

	/**
	 * JUnit builds a new instance for each test method, so each test gets its own server, which
	 * stop() shuts down afterwards.
	 */
	final FeedServer server;
	final PodcastAddictApplication app = PodcastAddictApplication.getInstance();

	public RemoteControlTest() throws Exception {
		server = new FeedServer();
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * The feed carries the items ITEM3 and ITEM2, with 600000 ms (10:00) passed to subscribe. They
	 * are queued Third before Second, so "next" moves from Third to Second and "previous" moves
	 * back.
	 */
	Map<String, Episode> playThirdThenSecond(Host host) throws Exception {
		Map<String, Episode> episodes = subscribe(host, server, PlayerTest.ITEM3 + SubscribeTest.ITEM2, 600000);
		enqueue(host, episodes.get("Third"), episodes.get("Second"));
		return episodes;
	}

	/**
	 * The host is settled twice around the sleep. The first settle runs what the receiver posts at
	 * once. The second runs what worker threads post to the main looper during the 150 ms.
	 */
	void broadcast(Host host, Intent intent) throws Exception {
		app.sendBroadcast(intent);
		host.settle();
		Thread.sleep(150); // Bluetooth and seeks settle on worker threads
		host.settle();
	}

	/** Waits for the player, which seeks on its own thread, to reach the position. */
	static void seeked(Host host, PlayerTask task, int position) throws Exception {
		// Both sides have a 500 ms tolerance, which absorbs playback moving on while the seek
		// completes. For example, with a target of 42000, any position from 41501 to 42499 passes.
		// The wait is limited to 5000 ms.
		host.waitFor(() -> Math.abs(task.getCurrentPosition() - position) < 500, 5000);
	}

	void send(Host host, String action) throws Exception {
		// The action is appended to the player receiver's action prefix, for example "pause" or
		// "60mntimer".
		broadcast(host, new Intent("com.bambuna.podcastaddict.service.player." + action));
	}

	void press(Host host, int keyCode, long time) throws Exception {
		// Only an ACTION_DOWN event is sent, with the down time and event time both set to time.
		// Callers step time explicitly, so they decide whether two presses fall within the
		// double-click window.
		broadcast(host, new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(time, time, KeyEvent.ACTION_DOWN, keyCode, 0)));
	}

	View notificationView() {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The player notification uses id 1000001. Its RemoteViews are inflated into a fresh
		// FrameLayout on each call, so the result always reflects the notification posted last and
		// its buttons can be clicked. This fails if no such notification is posted.
		return shadowOf(notifications).getNotification(1000001).contentView.apply(app, new FrameLayout(app));
	}

	@Test
	public void theNotificationShowsTheEpisodeWithItsActionsAndTheMediaSessionCarriesStateAndMetadata() throws Exception {
		Host host = new Host();
		Episode third = playThirdThenSecond(host).get("Third");
		PlayerTask task = PlayerTask.getInstance();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getNotification(1000001);
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(AudioPlayerActivity.class.getName(), open.getComponent().getClassName());
		// The tap target opens the player on the episode that is playing, which is passed as the
		// "episodeId" extra.
		assertEquals(third.getKey(), open.getLongExtra("episodeId", -1));
		// The second line joins the podcast title and the 600000 ms length, formatted as 10:00.
		assertEquals(java.util.Arrays.asList("Third", "Loopback Radio • 10:00"), StartApp.texts(notificationView()));

		// the media buttons' session, as the system holds it for the app
		Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(new ComponentName(app, PodcastAddictMediaButtonReceiver.class));
		// The legacy helper keeps sessions keyed by a media-button PendingIntent. The lookup
		// builds an equal broadcast PendingIntent aimed at the media button receiver to reach the
		// session the app registered.
		MediaSession session = MediaSessionLegacyHelper.getHelper(app).getSession(PendingIntent.getBroadcast(app, 0, button, PendingIntent.FLAG_UPDATE_CURRENT));
		// Shadow.extract returns the SystemSession instance that recorded the app's calls on this
		// session.
		SystemSession system = Shadow.extract(session);
		assertEquals(PlaybackState.STATE_PLAYING, system.state.getState());
		assertEquals("Third", system.metadata.getString(MediaMetadata.METADATA_KEY_TITLE));
		assertEquals("Loopback Radio", system.metadata.getString(MediaMetadata.METADATA_KEY_ALBUM));
		assertNotNull(system.metadata.getBitmap(MediaMetadata.METADATA_KEY_ART));

		// The play button toggles the player, and the session state follows: the first click
		// pauses and the second resumes.
		notificationView().findViewById(R.id.playAction).performClick();
		host.settle();
		assertTrue(task.isPaused());
		assertEquals(PlaybackState.STATE_PAUSED, system.state.getState());
		notificationView().findViewById(R.id.playAction).performClick();
		host.settle();
		assertTrue(task.isPlaying());
		int position = task.getCurrentPosition();
		notificationView().findViewById(R.id.jumpForwardAction).performClick();
		// The forward jump is expected to move the position by at least 30000 ms within 2000 ms.
		host.waitFor(() -> task.getCurrentPosition() >= position + 30000, 2000);
		notificationView().findViewById(R.id.nextTrackAction).performClick();
		waitPlaying(host);
		// The session metadata now describes the next queued episode.
		assertEquals("Second", system.metadata.getString(MediaMetadata.METADATA_KEY_TITLE));
		notificationView().findViewById(R.id.stopAction).performClick();
		host.settle();
		assertFalse(task.isPlaying());
		// Stopping removes the ongoing notification as well as ending playback.
		assertNull(shadowOf(notifications).getNotification(1000001));
	}

	@Test
	public void thePlayerReceiverActionsDriveThePlayer() throws Exception {
		Host host = new Host();
		Map<String, Episode> episodes = playThirdThenSecond(host);
		long third = episodes.get("Third").getKey();
		long second = episodes.get("Second").getKey();
		PlayerTask task = PlayerTask.getInstance();

		send(host, "pause");
		assertTrue(task.isPaused());
		// A second pause leaves the player paused; unlike "toggle", "pause" does not flip the
		// state.
		send(host, "pause");
		assertTrue(task.isPaused());
		send(host, "play");
		assertTrue(task.isPlaying());
		send(host, "toggle");
		assertTrue(task.isPaused());
		send(host, "toggle");
		assertTrue(task.isPlaying());
		int position = task.getCurrentPosition();
		// The jumps are forward 30 s, then back 15 s, for a net +15000. For example, 5000 goes to
		// 35000 and then to 20000.
		send(host, "jumpforward");
		seeked(host, task, position + 30000);
		send(host, "jumpbackward");
		seeked(host, task, position + 15000);
		send(host, "nexttrack");
		waitPlaying(host);
		assertEquals(second, task.getCurrentEpisodeId());
		send(host, "previoustrack");
		waitPlaying(host);
		assertEquals(third, task.getCurrentEpisodeId());
		send(host, "2xspeed");
		assertEquals(2.0f, task.getCurrentSpeed(), 0.001f);
		send(host, "1.5xspeed");
		assertEquals(1.5f, task.getCurrentSpeed(), 0.001f);
		send(host, "1xspeed");
		assertEquals(1.0f, task.getCurrentSpeed(), 0.001f);
		send(host, "60mntimer");
		host.waitFor(() -> task.isSleepTimerEnabled(), 2000);
		// 3600000 ms is the full 60 minutes; the 2000 ms delta allows for time already counted
		// down.
		assertEquals(3600000, task.getRemainingSleepTime(), 2000);
		send(host, "stoptimer");
		host.waitFor(() -> !task.isSleepTimerEnabled(), 2000);
		send(host, "stop");
		// After stop, no episode is current, which is reported as -1.
		assertEquals(-1, task.getCurrentEpisodeId());
		send(host, "playfirstepisode");
		waitPlaying(host);
		// Third is expected again, so after stop the queue still begins with it.
		assertEquals(third, task.getCurrentEpisodeId());
	}

	@Test
	public void mediaButtonsFollowTheDoubleClickSettingAndUnpluggingOrBluetoothPausesAndResumes() throws Exception {
		// This is committed before the host starts playback. Per the comment below, action "2" is
		// the forward skip used for a double click.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_headsetDoubleClickAction", "2").commit();
		Host host = new Host();
		Map<String, Episode> episodes = playThirdThenSecond(host);
		PlayerTask task = PlayerTask.getInstance();
		// The base time is arbitrary. Steps of 1000 ms keep presses apart as single clicks; the
		// 200 ms step makes a double click.
		long time = 1000000000L;

		press(host, KeyEvent.KEYCODE_HEADSETHOOK, time);
		assertTrue(task.isPaused());
		// This press comes 1000 ms after the last one, outside the 400 ms window, so it is a
		// separate single click and resumes play.
		press(host, KeyEvent.KEYCODE_HEADSETHOOK, time += 1000);
		assertTrue(task.isPlaying());
		// a second press within 400 ms: the setting's action (skip forward) after the single click's pause
		int position = task.getCurrentPosition();
		// Presses at base+2000 and base+2200 are 200 ms apart.
		press(host, KeyEvent.KEYCODE_HEADSETHOOK, time += 1000);
		press(host, KeyEvent.KEYCODE_HEADSETHOOK, time += 200);
		seeked(host, task, position + 30000);
		press(host, KeyEvent.KEYCODE_MEDIA_PLAY, time += 1000);
		assertTrue(task.isPlaying());
		press(host, KeyEvent.KEYCODE_MEDIA_PAUSE, time += 1000);
		assertTrue(task.isPaused());
		press(host, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, time += 1000);
		assertTrue(task.isPlaying());
		press(host, KeyEvent.KEYCODE_MEDIA_NEXT, time += 1000);
		waitPlaying(host);
		assertEquals(episodes.get("Second").getKey(), task.getCurrentEpisodeId());
		press(host, KeyEvent.KEYCODE_MEDIA_STOP, time += 1000);
		// A stop from a media button is confirmed with a toast.
		assertEquals("Player stopped", ShadowToast.getTextOfLatestToast());
		assertFalse(task.isPlaying());

		// a headset is plugged in, then unplugged
		send(host, "play");
		waitPlaying(host);
		// The plug (state 1) is sent first, so the unplug (state 0) that follows is a real removal
		// and pauses playback.
		broadcast(host, new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		broadcast(host, new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		assertTrue(task.isPaused());
		send(host, "play");
		// ACTION_AUDIO_BECOMING_NOISY alone must also pause playback.
		broadcast(host, new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		assertTrue(task.isPaused());

		// Bluetooth headphones connect: playback resumes only when so set; they go away: it pauses
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Turns on the A2DP route so the connect broadcast counts as audio headphones.
		audio.setBluetoothA2dpOn(true);
		broadcast(host, new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
		// "pref_resumeOnHeadsetConnect" is not set yet, so connecting leaves playback paused.
		assertTrue(task.isPaused());
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_resumeOnHeadsetConnect", true).commit();
		broadcast(host, new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
		assertTrue(task.isPlaying());
		// The route is turned off before the disconnect broadcast, as the system would do.
		audio.setBluetoothA2dpOn(false);
		broadcast(host, new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
		assertTrue(task.isPaused());
	}
}
