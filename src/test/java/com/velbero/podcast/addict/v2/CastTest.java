/*
 * The test waits for the app to report casting enabled, adds an episode with the WidgetsTest
 * helpers and presses play on the episode screen. It starts the player from the intent the screen
 * recorded, then polls the shared PlayerTask until it plays that episode's id. Finally it checks
 * that the media route menu item is hidden.
 */
package com.velbero.podcast.addict.v2;

import android.app.Application;
import android.content.Intent;
import android.view.Menu;

import com.velbero.podcast.addict.v2.activity.AudioPlayerActivity;
import com.velbero.podcast.addict.v2.activity.EpisodeActivity;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.service.player.PlayerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.concurrent.Callable;

import static com.velbero.podcast.addict.v2.WidgetsTest.addEpisode;
import static com.velbero.podcast.addict.v2.WidgetsTest.subscribe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = FreshProcessApplication.class)
public class CastTest {

	@Test
	public void withNoCastDeviceTheEpisodePlaysHereAndTheCastButtonStaysHidden() throws Exception {
		Host host = new Host();
		// The application is read once and captured by the anonymous Callable below, so it must be
		// final.
		final PodcastAddictApplication app = PodcastAddictApplication.getInstance();
		// casting is on once the app's service runs
		host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return app.isCastEnabled();
			}
		}, 10000);
		Episode episode = addEpisode(subscribe("Tech Talk"), "Episode One", System.currentTimeMillis());

		// "play" on the episode screen tries the cast device first
		EpisodeActivity screen = host.start(EpisodeActivity.class, ActivityHelper.createEpisodeListIntent(app, Collections.singletonList(episode.getKey()), 0));
		screen.findViewById(R.id.playButton).performClick();
		host.settle();
		// Play doesn't start playback on the episode screen; it starts AudioPlayerActivity, with
		// the episode id in the episodeId extra.
		Intent player = shadowOf(screen).getNextStartedActivity();
		assertEquals(AudioPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(episode.getKey(), player.getLongExtra("episodeId", -1));

		// and plays it here
		AudioPlayerActivity audioPlayer = host.start(AudioPlayerActivity.class, player);
		host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return PlayerTask.getInstance().isPlaying();
			}
		}, 10000);
		// PlayerTask is reached through getInstance, so this reads the episode that shared player
		// is on now.
		assertEquals(episode.getKey(), PlayerTask.getInstance().getCurrentEpisodeId());

		// The route item is in the options menu but not visible.
		Menu menu = shadowOf(audioPlayer).getOptionsMenu();
		assertFalse(menu.findItem(R.id.media_route_menu_item).isVisible());
	}
}
