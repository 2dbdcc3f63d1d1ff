/*
 * Tests of the horizontal and large home-screen widget providers. Podcasts and episodes are
 * written straight into the database and queued in the audio playlist. Widgets are created on
 * Robolectric's AppWidgetManager shadow, which HomeScreen extends, and their views are then read
 * and clicked. Results are checked through the PlayerTask instance, the activities and services
 * the application was asked to start, and the widget views re-read after each host.settle().
 */
package com.velbero.podcast.addict.v2;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.velbero.podcast.addict.v2.activity.FilteredEpisodeListActivity;
import com.velbero.podcast.addict.v2.activity.PlayListActivity;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.PlaylistManager;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.model.helper.PodcastFactory;
import com.velbero.podcast.addict.v2.service.PlayerService;
import com.velbero.podcast.addict.v2.service.PodcastAddictService;
import com.velbero.podcast.addict.v2.service.player.PlayerTask;
import com.velbero.podcast.addict.v2.widget.HorizontalWidgetProvider;
import com.velbero.podcast.addict.v2.widget.LargeWidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test in the class runs with FreshProcessApplication and with HomeScreen as the shadow of
 * AppWidgetManager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshProcessApplication.class, shadows = WidgetsTest.HomeScreen.class)
public class WidgetsTest {

	/** The home screen's part: views pushed for a provider reach each of its placed widgets. */
	@Implements(AppWidgetManager.class)
	public static class HomeScreen extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Forwards a provider-wide push to the per-id update for every widget id of that
			// provider, so getViewFor(id) shows it.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	/** A subscribed audio podcast, stored as the subscription stores it. */
	static Podcast subscribe(String title) {
		// The feed URL comes from the title's hash code, so different titles give different URLs
		// unless their hash codes collide.
		Podcast podcast = PodcastFactory.createPodcast("http://feeds.example/" + title.hashCode(), System.currentTimeMillis(), true);
		podcast.setTitle(title);
		podcast.setType(MediaType.AUDIO);
		PodcastAddictApplication.getInstance().getDatabase().insertPodcast(podcast, false);
		return podcast;
	}

	/** A new episode of an hour, 10 minutes in, stored as the feed update stores it. */
	static Episode addEpisode(Podcast podcast, String title, long publicationDate) {
		// A default resume position of 600000 ms is 10 minutes into the one-hour episode.
		return addEpisode(podcast, title, publicationDate, 600000);
	}

	static Episode addEpisode(Podcast podcast, String title, long publicationDate, long position) {
		Episode episode = new Episode();
		episode.setPodcastId(podcast.getKey());
		episode.setNew(true);
		episode.setDownloadStatus(DownloadStatus.NOT_DOWNLOADED);
		episode.setTitle(title);
		episode.setPubDate(publicationDate);
		episode.setDurationText("01:00:00");
		episode.setPositionToResume(position);
		// The download URL doubles as the guid, so each title yields its own episode identity.
		episode.setDownloadUrl("http://feeds.example/" + title.hashCode() + ".mp3");
		episode.setGuid(episode.getDownloadUrl());
		episode.setMimeType("audio/mpeg");
		episode.setMediaType(MediaType.AUDIO);
		PodcastAddictApplication.getInstance().getDatabase().insertEpisodes(Collections.singletonList(episode), false);
		// the device's media framework knows the stream
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(episode.getDownloadUrl()), new ShadowMediaPlayer.MediaInfo(3600000, 0));
		return episode;
	}

	static void enqueue(Episode... episodes) {
		// A single audio playlist entry holding the ids in argument order.
		Map<PlaylistType, List<Long>> queue = new HashMap<PlaylistType, List<Long>>();
		List<Long> ids = new ArrayList<Long>();
		for (Episode episode : episodes) {
			ids.add(episode.getKey());
		}
		queue.put(PlaylistType.PLAYLIST_AUDIO, ids);
		PlaylistManager.getInstance().addEpisodes(queue);
	}

	private Host host;
	private Application app;
	private ShadowAppWidgetManager widgets;

	@Before
	public void setUp() throws Exception {
		host = new Host();
		app = RuntimeEnvironment.getApplication();
		// With HomeScreen registered, this shadow is a HomeScreen instance.
		widgets = shadowOf(AppWidgetManager.getInstance(app));
	}

	/**
	 * Settles before the click so that pending widget updates land, and reads the view again
	 * afterwards because an update may replace it.
	 */
	private View click(int widget, int button) throws Exception {
		host.settle();
		widgets.getViewFor(widget).findViewById(button).performClick();
		host.settle();
		return widgets.getViewFor(widget);
	}

	@Test
	public void bothProvidersShowTheCurrentEpisode() throws Exception {
		enqueue(addEpisode(subscribe("Tech Talk"), "Episode One", System.currentTimeMillis()));

		int horizontal = widgets.createWidget(HorizontalWidgetProvider.class, R.layout.widget_horizontal_layout);
		int large = widgets.createWidget(LargeWidgetProvider.class, R.layout.widget_large_layout);
		host.settle();

		for (int id : new int[]{horizontal, large}) {
			View view = widgets.getViewFor(id);
			assertEquals(Arrays.asList("TT", "Episode One", "Tech Talk • 01:00:00"), StartApp.texts(view));
			assertEquals(View.GONE, view.findViewById(R.id.thumbnail).getVisibility());
			ProgressBar progress = (ProgressBar) view.findViewById(R.id.progressBar);
			// The progress bar counts seconds: 3600000 ms gives a maximum of 3600, and the 600000
			// ms resume position gives 600.
			assertEquals(3600, progress.getMax());
			assertEquals(600, progress.getProgress());
		}
	}

	@Test
	public void playerButtonsDriveTheRunningPlayer() throws Exception {
		Podcast podcast = subscribe("Tech Talk");
		Episode one = addEpisode(podcast, "Episode One", System.currentTimeMillis());
		Episode two = addEpisode(podcast, "Episode Two", System.currentTimeMillis());
		enqueue(one, two);
		int widget = widgets.createWidget(HorizontalWidgetProvider.class, R.layout.widget_horizontal_layout);
		// Starting the service first makes a PlayerTask instance exist for the buttons to drive.
		app.startService(new Intent(app, PlayerService.class));
		host.settle();
		PlayerTask player = PlayerTask.getInstance();

		click(widget, R.id.playButton);
		assertTrue(player.isPlaying());
		assertEquals(one.getKey(), player.getCurrentEpisodeId());

		// Fast forward jumps 30000 ms. The check allows 1000 ms of slack and waits up to 5000 ms.
		int position = player.getCurrentPosition();
		click(widget, R.id.fastForward);
		// the player seeks on its own thread
		host.waitFor(() -> Math.abs(player.getCurrentPosition() - position - 30000) < 1000, 5000);

		// The next-track button moves to episode two, and the widget's episode name follows.
		View view = click(widget, R.id.nextTrackButton);
		assertEquals(two.getKey(), player.getCurrentEpisodeId());
		assertEquals("Episode Two", ((TextView) view.findViewById(R.id.episode_name)).getText().toString());
	}

	@Test
	public void withoutAPlayerAButtonGoesThroughThePlayerReceiver() throws Exception {
		Podcast podcast = subscribe("Tech Talk");
		Episode one = addEpisode(podcast, "Episode One", System.currentTimeMillis());
		Episode two = addEpisode(podcast, "Episode Two", System.currentTimeMillis());
		enqueue(one, two);
		int widget = widgets.createWidget(HorizontalWidgetProvider.class, R.layout.widget_horizontal_layout);
		// Destroying the service leaves no PlayerTask, so the button cannot act on a running
		// player.
		host.service(PlayerService.class.getName()).onDestroy();
		host.settle();
		assertEquals(null, PlayerTask.getInstance());

		widgets.getViewFor(widget).findViewById(R.id.nextTrackButton).performClick();
		// the widget asks for the player service and waits for it; the system brings the service up
		// before the action the widget then broadcasts reaches the player receiver
		for (int i = 0; i < 100 && shadowOf(app).peekNextStartedService() == null; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(PlayerService.class.getName(), start.getComponent().getClassName());
		host.service(PlayerService.class.getName()).onStartCommand(start, 0, 1);
		host.settle();
		assertEquals(two.getKey(), PlayerTask.getInstance().getCurrentEpisodeId());
	}

	@Test
	public void screenButtonsOpenTheirScreensAndUpdateStartsAnUpdate() throws Exception {
		enqueue(addEpisode(subscribe("Tech Talk"), "Episode One", System.currentTimeMillis()));
		int widget = widgets.createWidget(LargeWidgetProvider.class, R.layout.widget_large_layout);
		host.settle();

		click(widget, R.id.playListButton);
		Intent playlist = shadowOf(app).getNextStartedActivity();
		assertEquals(PlayListActivity.class.getName(), playlist.getComponent().getClassName());

		click(widget, R.id.downloadedEpisodesButton);
		Intent downloaded = shadowOf(app).getNextStartedActivity();
		assertEquals(FilteredEpisodeListActivity.class.getName(), downloaded.getComponent().getClassName());
		// The "menuItem" extra carries the ordinal of the Destination the screen opens with.
		assertEquals(Destination.DOWNLOADED_EPISODES.ordinal(), downloaded.getIntExtra("menuItem", -1));

		click(widget, R.id.newEpisodesButton);
		Intent latest = shadowOf(app).getNextStartedActivity();
		assertEquals(Destination.LASTEST_EPISODES.ordinal(), latest.getIntExtra("menuItem", -1));

		// The update button starts the update service directly, with "isAutoUpdate" set to true.
		widgets.getViewFor(widget).findViewById(R.id.updatePodcastsButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals(PodcastAddictService.class.getName(), update.getComponent().getClassName());
		assertTrue(update.getBooleanExtra("isAutoUpdate", false));
	}
}
