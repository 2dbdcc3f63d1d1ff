/*
 * Exercises the audio and video player screens, the player bar on the podcast list and the share
 * actions under Robolectric, and provides static helpers that PlaybackRulesTest imports. subscribe
 * serves a feed through a FeedServer, subscribes via SubscribeTest and registers each episode's
 * download URL with ShadowMediaPlayer. enqueue then queues episodes from their screens until
 * PlayerTask plays, listen advances the main looper so media position and the app's timers move,
 * and waitPlaying polls until the service plays. Tests call these in that order before working the
 * controls and checking PlayerTask, the views and the database.
 */
package com.velbero.podcast.addict.v2;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velbero.podcast.addict.v2.activity.AudioPlayerActivity;
import com.velbero.podcast.addict.v2.activity.EpisodeActivity;
import com.velbero.podcast.addict.v2.activity.PodcastListActivity;
import com.velbero.podcast.addict.v2.activity.VideoPlayerActivity;
import com.velbero.podcast.addict.v2.fragments.PlayerArtworkFragment;
import com.velbero.podcast.addict.v2.fragments.PlayerShowNotesFragment;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.service.player.PlayerTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playing episodes in the player screens, the player bar and sharing the position. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	/** A third audio item, a day after the second. */
	static final String ITEM3 = SubscribeTest.ITEM2.replace("Second", "Third").replace("ep-2", "ep-3").replace("ep2.mp3", "ep3.mp3").replace("Tue, 02", "Wed, 03");

	/**
	 * JUnit builds a new instance for each test, so each test gets its own server, which stop()
	 * shuts afterwards.
	 */
	final FeedServer server;
	final PodcastAddictApplication app = PodcastAddictApplication.getInstance();

	public PlayerTest() throws Exception {
		server = new FeedServer();
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Subscribes to a feed of the given items and returns its episodes by title; the device's media
	 * framework knows each episode's stream, of the given length.
	 */
	static Map<String, Episode> subscribe(Host host, FeedServer server, String items, int duration) throws Exception {
		// The feed and its artwork are served at fixed paths, so a second subscribe in one test
		// replaces them.
		server.put("/feed.xml", SubscribeTest.feed(server, items), "application/rss+xml");
		server.put("/art.png", SubscribeTest.PNG, "image/png", null, null);
		host.launch();
		// The item count is the number of "<item>" marks: "<item>a<item>b" splits into "", "a" and
		// "b", length 3, so 2 items.
		Podcast podcast = SubscribeTest.subscribe(host, server.url("/feed.xml"), items.split("<item>").length - 1);
		Map<String, Episode> episodes = new HashMap<String, Episode>();
		for (Episode episode : PodcastAddictApplication.getInstance().getDatabase().getEpisodesOfPodcast(podcast.getKey())) {
			// Each download URL gets media info of the given duration, so the shadow player can
			// prepare the stream without real audio.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(episode.getDownloadUrl()), new ShadowMediaPlayer.MediaInfo(duration, 0));
			// Keyed by title, so two episodes with the same title would overwrite one another.
			episodes.put(episode.getTitle(), episode);
		}
		return episodes;
	}

	static EpisodeActivity episodeScreen(Host host, Episode episode) throws Exception {
		// Opens the episode screen as a list holding just this episode's key, shown at index 0.
		return host.start(EpisodeActivity.class, ActivityHelper.createEpisodeListIntent(PodcastAddictApplication.getInstance(), Collections.singletonList(episode.getKey()), 0));
	}

	/** Adds the episodes to the playlist from their screens; the first one starts playing. */
	static void enqueue(Host host, Episode... episodes) throws Exception {
		// Each click is settled before the next screen opens, so the playlist order follows the
		// arguments.
		for (Episode episode : episodes) {
			episodeScreen(host, episode).findViewById(R.id.enqueueButton).performClick();
			host.settle();
		}
		// Only the first episode queued starts, and the helper returns once it plays.
		waitPlaying(host);
	}

	static PlayerTask waitPlaying(Host host) throws Exception {
		// Polls for up to 10 s until the service exists and plays.
		host.waitFor(() -> PlayerTask.getInstance() != null && PlayerTask.getInstance().isPlaying(), 10000);
		return PlayerTask.getInstance();
	}

	/** Lets the media play on for the given time, and the app's timers tick meanwhile. */
	static void listen(Host host, long millis) throws Exception {
		// idleFor moves the looper clock forward and runs every task posted for that span, which
		// advances the shadow player's position, ends media and fires the app's timers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		host.settle();
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static <T extends Fragment> T page(AudioPlayerActivity player, Class<T> type) {
		// Returns the first attached fragment of the type; when none matches, it fails with the
		// type's simple name.
		for (Fragment fragment : player.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return type.cast(fragment);
			}
		}
		throw new AssertionError(type.getSimpleName());
	}

	@Test
	public void anEpisodePlaysFromItsScreenAndThePlayerShowsItWithItsPagesPositionAndDuration() throws Exception {
		Host host = new Host();
		Episode second = subscribe(host, server, SubscribeTest.ITEM2, 600000).get("Second");
		EpisodeActivity screen = episodeScreen(host, second);
		screen.findViewById(R.id.playButton).performClick();
		host.settle();
		// The play button only records the started intent; the test starts that player itself in
		// the host.
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(AudioPlayerActivity.class.getName(), intent.getComponent().getClassName());
		AudioPlayerActivity player = host.start(AudioPlayerActivity.class, intent);
		PlayerTask task = waitPlaying(host);
		assertEquals(second.getKey(), task.getCurrentEpisodeId());
		assertEquals(second.getDownloadUrl(), task.getCurrentUri().toString());

		// 83500 ms of listening shows as 01:23, and 600000 − 83500 = 516500 ms left shows as "-
		// 08:36"; both drop the half second.
		listen(host, 83500);
		// Pausing first keeps the position text from moving while it is read.
		player.findViewById(R.id.playButton).performClick();
		host.settle();
		assertTrue(task.isPaused());
		assertEquals("Second", text(player, R.id.episodeName));
		assertEquals("Loopback Radio", text(player, R.id.podcastName));
		assertEquals("1/2/24", text(player, R.id.publicationDate));
		assertEquals("01:23", text(player, R.id.playerProgressText));
		assertEquals("- 08:36", text(player, R.id.playerDurationText));
		// The seek bar's maximum is the duration in milliseconds.
		assertEquals(600000, ((SeekBar) player.findViewById(R.id.playerSeekBar)).getMax());

		View artwork = page(player, PlayerArtworkFragment.class).getView();
		assertNotNull(((ImageView) artwork.findViewById(R.id.thumbnail)).getDrawable());
		assertEquals(View.GONE, artwork.findViewById(R.id.placeHolder).getVisibility());
		WebView notes = (WebView) page(player, PlayerShowNotesFragment.class).getView().findViewById(R.id.webView);
		assertEquals("The second one", shadowOf(notes).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void theControlsPauseSeekSkipByTheSetAmountsChangeTrackAndSetLoopAndShuffle() throws Exception {
		Host host = new Host();
		Map<String, Episode> episodes = subscribe(host, server, ITEM3 + SubscribeTest.ITEM2, 600000);
		Episode third = episodes.get("Third");
		// Sets a 45 s jump forward for Third's podcast only.
		AppPreferences.setJumpForward(third.getPodcastId(), 45);
		enqueue(host, third, episodes.get("Second"));
		AudioPlayerActivity player = host.start(AudioPlayerActivity.class, ActivityHelper.createPlayerIntent(app, third.getKey(), true, false, false, false));
		PlayerTask task = PlayerTask.getInstance();
		assertEquals(third.getKey(), task.getCurrentEpisodeId());

		player.findViewById(R.id.playButton).performClick();
		host.settle();
		assertTrue(task.isPaused());
		player.findViewById(R.id.playButton).performClick();
		host.settle();
		assertTrue(task.isPlaying());

		SeekBar bar = (SeekBar) player.findViewById(R.id.playerSeekBar);
		// Calls the seek bar listener as a user drag to 300000 ms (fromUser true).
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 300000, true);
		host.waitFor(() -> Math.abs(task.getCurrentPosition() - 300000) < 500, 2000);
		player.findViewById(R.id.fastForward).performClick();
		// Fast forward uses the podcast's 45 s: 300000 + 45000 = 345000.
		host.waitFor(() -> Math.abs(task.getCurrentPosition() - 345000) < 500, 2000);
		player.findViewById(R.id.rewind).performClick();
		// Rewind goes back 15000 ms, from 345000 to 330000.
		host.waitFor(() -> Math.abs(task.getCurrentPosition() - 330000) < 500, 2000);

		// At the head of the playlist, previous is disabled.
		assertFalse(player.findViewById(R.id.previousTrack).isEnabled());
		player.findViewById(R.id.nextTrack).performClick();
		waitPlaying(host);
		assertEquals(episodes.get("Second").getKey(), task.getCurrentEpisodeId());
		assertEquals("Second", text(player, R.id.episodeName));
		player.findViewById(R.id.previousTrack).performClick();
		waitPlaying(host);
		assertEquals(third.getKey(), task.getCurrentEpisodeId());
		// Returning to Third resumes at the 330000 ms it left.
		assertEquals(330000, task.getCurrentPosition(), 500);

		// The loop button cycles the repeat mode: the first press gives ALL, the second ONE.
		player.findViewById(R.id.loopButton).performClick();
		assertEquals(RepeatMode.ALL, AppPreferences.getPlayerLoopMode());
		player.findViewById(R.id.loopButton).performClick();
		assertEquals(RepeatMode.ONE, AppPreferences.getPlayerLoopMode());
		player.findViewById(R.id.shuffleButton).performClick();
		assertTrue(AppPreferences.isPlaybackShuffle());
		assertEquals("Shuffle mode enabled", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void thePositionIsSavedWhilePlayingAndPlaybackResumesFromItLessTheAutomaticRewind() throws Exception {
		Host host = new Host();
		Episode second = subscribe(host, server, SubscribeTest.ITEM2, 600000).get("Second");
		enqueue(host, second);
		AudioPlayerActivity player = host.start(AudioPlayerActivity.class, ActivityHelper.createPlayerIntent(app, second.getKey(), true, false, false, false));
		listen(host, 20000);
		// The position is saved in the background while playing, so the test polls for up to 8 s.
		host.waitFor(() -> app.getDatabase().getEpisodeById(second.getKey()).getPositionToResume() >= 20000, 8000);

		// a long press on play stops the player
		player.findViewById(R.id.playButton).performLongClick();
		host.settle();
		assertEquals("Player stopped", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, PlayerTask.getInstance().getCurrentEpisodeId());
		long saved = app.getDatabase().getEpisodeById(second.getKey()).getPositionToResume();
		// A long press stops the player, and the saved position stays within 500 ms of 20000.
		assertEquals(20000, saved, 500);

		// The automatic rewind for the podcast is passed as a string of milliseconds.
		AppPreferences.setAutomaticRewindDuration(second.getPodcastId(), "5000");
		player.findViewById(R.id.playButton).performClick();
		// Playback resumes 5000 ms before the saved point, about 15000.
		assertEquals(saved - 5000, waitPlaying(host).getCurrentPosition(), 500);
	}

	@Test
	public void aVideoEpisodePlaysInTheVideoPlayerWhoseControlsShowOnATapAndHideAgain() throws Exception {
		Host host = new Host();
		// held in landscape: the controls hide while the video plays
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_isVideoLandscapePlaybackForced", true).commit();
		Episode first = subscribe(host, server, SubscribeTest.ITEM1, 600000).get("First");
		EpisodeActivity screen = episodeScreen(host, first);
		screen.findViewById(R.id.playButton).performClick();
		host.settle();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
		VideoPlayerActivity player = host.start(VideoPlayerActivity.class, intent);
		PlayerTask task = waitPlaying(host);
		assertEquals(first.getKey(), task.getCurrentEpisodeId());
		// A video episode is not reported as an audio episode.
		assertFalse(task.isPlayingAudioEpisode());
		assertEquals("Loopback Radio", player.getSupportActionBar().getTitle());
		assertEquals("First", player.getSupportActionBar().getSubtitle());

		View controls = player.findViewById(R.id.controlsLayout);
		// The controls hide by themselves after a delay, so the test polls for up to 8 s.
		host.waitFor(() -> controls.getVisibility() == View.GONE, 8000);
		assertFalse(player.getSupportActionBar().isShowing());
		View video = player.findViewById(R.id.videoview);
		// A single down event at 10,10 on the video view, then 600 ms of looper time for the
		// posted reaction to run.
		video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		listen(host, 600);
		assertEquals(View.VISIBLE, controls.getVisibility());
		assertTrue(player.getSupportActionBar().isShowing());

		// a double tap toggles playback
		Thread.sleep(600);
		// Two down events in a row are read as a double tap, which pauses playback.
		video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		host.waitFor(() -> task.isPaused(), 2000);
	}

	@Test
	public void aFileContentOrHttpUriFromAnotherAppPlaysInTheStandalonePlayer() throws Exception {
		Host host = new Host();
		host.launch();
		// 64 zero bytes are enough, because playback relies on the media info registered below.
		File file = new File(app.getFilesDir(), "talk.mp3");
		Files.write(file.toPath(), new byte[64]);
		Uri content = Uri.parse("content://media.example/audio/7");
		String url = server.url("/show.mp3");
		// The file path, the content URI and the http URL each get 600000 ms of media info.
		for (String source : new String[] {file.getPath(), content.toString(), url}) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(600000, 0));
		}

		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "audio/mpeg");
		// resolveActivity checks that the manifest sends an audio/mpeg view to the audio player
		// and, next, video/mp4 to the video player.
		assertEquals(AudioPlayerActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
		Intent video = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/mp4");
		assertEquals(VideoPlayerActivity.class.getName(), app.getPackageManager().resolveActivity(video, 0).activityInfo.name);
		AudioPlayerActivity player = host.start(AudioPlayerActivity.class, view);
		PlayerTask task = waitPlaying(host);
		// The title is the file name without its extension.
		assertEquals("talk", text(player, R.id.episodeName));
		assertFalse(task.isStreaming());

		host.start(AudioPlayerActivity.class, new Intent(Intent.ACTION_VIEW).setDataAndType(content, "audio/mpeg"));
		// The content URI's episode is found through the database by the current id; its title is
		// the last path segment, "7".
		host.waitFor(() -> task.isPlaying() && "7".equals(app.getDatabase().getEpisodeById(task.getCurrentEpisodeId()).getTitle()), 10000);

		player = host.start(AudioPlayerActivity.class, new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "audio/mpeg"));
		// The http source is streamed, and its URI is kept as the current one.
		host.waitFor(() -> task.isPlaying() && task.isStreaming(), 10000);
		assertEquals(url, task.getCurrentUri().toString());
		assertEquals("show", text(player, R.id.episodeName));
	}

	@Test
	public void thePlayerBarShowsTheCurrentEpisodeTogglesPlaybackAndOpensThePlayer() throws Exception {
		Host host = new Host();
		Episode second = subscribe(host, server, SubscribeTest.ITEM2, 600000).get("Second");
		enqueue(host, second);
		PlayerTask task = PlayerTask.getInstance();
		PodcastListActivity list = SubscribeTest.podcastList(host);
		View bar = list.findViewById(R.id.playerBar);
		assertTrue(bar.isShown());
		assertEquals("Second", ((TextView) bar.findViewById(R.id.episode_name)).getText().toString());
		// The bar shows the podcast name and the 600000 ms duration as 10:00.
		assertEquals("Loopback Radio • 10:00", ((TextView) bar.findViewById(R.id.podcast_name)).getText().toString());

		bar.findViewById(R.id.playAction).performClick();
		host.settle();
		assertTrue(task.isPaused());
		bar.findViewById(R.id.playAction).performClick();
		host.settle();
		assertTrue(task.isPlaying());

		// stopped, the bar keeps the episode, and plays it again
		app.sendBroadcast(new Intent("com.bambuna.podcastaddict.service.player.stop"));
		host.settle();
		assertEquals(-1, task.getCurrentEpisodeId());
		assertTrue(bar.isShown());
		bar.findViewById(R.id.playAction).performClick();
		// Play on the bar starts the episode the bar kept.
		assertEquals(second.getKey(), waitPlaying(host).getCurrentEpisodeId());

		bar.performClick();
		Intent player = shadowOf(list).getNextStartedActivity();
		assertEquals(AudioPlayerActivity.class.getName(), player.getComponent().getClassName());
		// The player intent carries the episode id and the fromPlayerBar flag.
		assertEquals(second.getKey(), player.getLongExtra("episodeId", -1));
		assertTrue(player.getBooleanExtra("fromPlayerBar", false));
	}

	@Test
	public void theCurrentPositionIsSharedAsTextOrHtml() throws Exception {
		Host host = new Host();
		Episode second = subscribe(host, server, SubscribeTest.ITEM2, 600000).get("Second");
		enqueue(host, second);
		AudioPlayerActivity player = host.start(AudioPlayerActivity.class, ActivityHelper.createPlayerIntent(app, second.getKey(), true, false, false, false));
		listen(host, 83500);

		shadowOf(player).clickMenuItem(R.id.shareEpisodePositionAsText);
		// Sharing goes through a chooser; the send intent itself is its EXTRA_INTENT.
		Intent text = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, text.getAction());
		assertEquals("text/plain", text.getType());
		assertEquals("Share episode", text.getStringExtra(Intent.EXTRA_SUBJECT));
		// The position 01:23 comes from the 83500 ms listened.
		assertEquals("Podcast: Loopback Radio\nEpisode: Second\nPosition: 01:23\nLink: " + second.getDownloadUrl() + "\n", text.getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(player).clickMenuItem(R.id.shareEpisodePositionAsHTML);
		Intent html = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/html", html.getType());
		CharSequence body = html.getCharSequenceExtra(Intent.EXTRA_TEXT);
		// The HTML body shows the link as the word "Link"; its URL sits in a URLSpan.
		assertEquals("Podcast: Loopback Radio\nEpisode: Second\nPosition: 01:23\n\nLink", body.toString().trim());
		android.text.style.URLSpan link = ((android.text.Spanned) body).getSpans(0, body.length(), android.text.style.URLSpan.class)[0];
		assertEquals(second.getDownloadUrl(), link.getURL());
	}
}
