/*
 * Checks that with statistics enabled, playing an episode as a stream writes statistics rows for
 * the episode and its podcast and logs a tracker event. The preference is set before launch, the
 * test waits for the tracker, then plays through the notification toggle broadcast and waits until
 * the player reports playing.
 */
package com.velbero.podcast.addict.v2;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.service.player.PlayerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.concurrent.Callable;

import static com.velbero.podcast.addict.v2.WidgetsTest.addEpisode;
import static com.velbero.podcast.addict.v2.WidgetsTest.subscribe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = FreshProcessApplication.class)
public class AnalyticsTest {

	@Test
	public void withStatisticsOnAStreamIsCountedAndReported() throws Exception {
		final PodcastAddictApplication app = PodcastAddictApplication.getInstance();
		// Written before launch so the start-up work sees statistics turned on.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_statsEnabled", true).commit();
		Host host = new Host();
		host.launch(); // starts the crash reporting too
		// Two seconds of looper time let delayed start-up work run; waitFor then polls up to 5
		// seconds for the tracker.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return app.getTracker() != null;
			}
		}, 5000);
		Episode episode = addEpisode(subscribe("Tech Talk"), "Episode One", System.currentTimeMillis(), 0);

		// "play" from the player notification: a stream from its start
		app.sendBroadcast(new Intent("com.bambuna.podcastaddict.service.player.toggle").putExtra("episodeId", episode.getKey()));
		// Playback starts asynchronously, so this polls for up to 10 seconds.
		host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return PlayerTask.getInstance().isPlaying();
			}
		}, 10000);

		android.database.Cursor statistics = app.getDatabase().getDatabase().rawQuery("select count(*) from statistics where entityId in (?, ?)", new String[]{String.valueOf(episode.getKey()), String.valueOf(episode.getPodcastId())});
		statistics.moveToFirst();
		// One row keyed by the episode id and one by its podcast id, so count(*) over both ids
		// gives 2.
		assertEquals(2, statistics.getInt(0));
		statistics.close();
		boolean reported = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
			// The |= keeps true once any line matches; the message reads as category, podcast
			// title, then episode title in brackets.
			reported |= item.msg.startsWith("event: Stream / Tech Talk / [Episode One]");
		}
		assertTrue(reported);
	}
}
