/*
 * Checks each home-screen shortcut the app offers. For every row of a table, the shortcut activity
 * is started with ACTION_CREATE_SHORTCUT as a launcher would start it. It must finish at once with
 * RESULT_OK and a result that names the shortcut, its icon and its intent. That intent must then
 * start its screen through Host, and the screen must not finish.
 */
package com.velbero.podcast.addict.v2;

import android.app.Activity;
import android.content.Intent;

import com.velbero.podcast.addict.v2.activity.AudioPlayerActivity;
import com.velbero.podcast.addict.v2.activity.FilteredEpisodeListActivity;
import com.velbero.podcast.addict.v2.activity.LastEpisodesShortcutActivity;
import com.velbero.podcast.addict.v2.activity.PlayListActivity;
import com.velbero.podcast.addict.v2.activity.PlayListShortcutActivity;
import com.velbero.podcast.addict.v2.activity.PlayerShortcutActivity;
import com.velbero.podcast.addict.v2.activity.PodcastListActivity;
import com.velbero.podcast.addict.v2.activity.PodcastListShortcutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = FreshProcessApplication.class)
public class ShortcutsTest {

	@Test
	public void eachShortcutActivityReturnsAShortcutThatOpensItsScreen() throws Exception {
		Host host = new Host();
		// One row per shortcut: the activity the launcher starts, the string resource of the
		// shortcut's name, and the activity its intent must open.
		Object[][] shortcuts = {
				{PodcastListShortcutActivity.class, R.string.podcasts, PodcastListActivity.class},
				{PlayListShortcutActivity.class, R.string.playList, PlayListActivity.class},
				{PlayerShortcutActivity.class, R.string.player, AudioPlayerActivity.class},
				{LastEpisodesShortcutActivity.class, R.string.lastEpisodes, FilteredEpisodeListActivity.class}};
		for (Object[] shortcut : shortcuts) {
			// the launcher asks for a shortcut
			Activity picker = Robolectric.buildActivity(((Class<?>) shortcut[0]).asSubclass(Activity.class), new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
			// The picker shows nothing: by the end of setup it has set its result and finished.
			assertTrue(picker.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
			Intent result = shadowOf(picker).getResultIntent();
			assertEquals(picker.getString((Integer) shortcut[1]), result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
			// The icon comes back as a resource name, and resolving that name to an id must give
			// the launcher icon.
			assertEquals(R.drawable.ic_launcher, picker.getResources().getIdentifier(((Intent.ShortcutIconResource) result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE)).resourceName, null, null));

			// the user taps the shortcut
			Intent target = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
			Class<? extends Activity> screen = ((Class<?>) shortcut[2]).asSubclass(Activity.class);
			assertEquals(screen.getName(), target.getComponent().getClassName());
			Activity opened = host.start(screen, target);
			// The screen's simple name is the failure message, so a failing row tells which screen
			// closed itself.
			assertFalse(screen.getSimpleName(), opened.isFinishing());
		}
	}
}
