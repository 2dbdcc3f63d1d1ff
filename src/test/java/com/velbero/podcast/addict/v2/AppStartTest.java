/*
 * Checks a first launch with no subscriptions. The list activity opens under the application class
 * with its title and shows the setup web view with html content. The drawer offers the latest
 * episodes entry, the menu has update feeds, and a minute of scheduled start-up work runs without
 * throwing.
 */
package com.velbero.podcast.addict.v2;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.webkit.WebView;

import com.velbero.podcast.addict.v2.activity.PodcastListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void firstStartShowsTheEmptyPodcastListWithItsDrawerAndMenu() throws Exception {
		Host host = new Host();
		Activity activity = host.launch();

		assertTrue(activity instanceof PodcastListActivity);
		assertTrue(activity.getApplication() instanceof PodcastAddictApplication);
		assertEquals(activity.getString(R.string.podcasts), String.valueOf(((PodcastListActivity) activity).getSupportActionBar().getTitle()));

		WebView tutorial = (WebView) activity.findViewById(R.id.setupWebView);
		assertEquals(android.view.View.VISIBLE, tutorial.getVisibility());
		// The tutorial is loaded as inline html data, not a URL, so the last loadDataWithBaseURL
		// call is checked.
		assertTrue(shadowOf(tutorial).getLastLoadDataWithBaseURL().data.contains("<html>"));

		((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
		// The drawer opens without animation and is settled so its entries are laid out before
		// their texts are collected.
		host.settle();
		List<String> drawer = StartApp.texts(activity.findViewById(R.id.left_drawer));
		// The collected list is the failure message, showing which entries were found.
		assertTrue(drawer.toString(), drawer.contains(activity.getString(R.string.latestEpisodesFilter)));

		Menu menu = shadowOf(activity).getOptionsMenu();
		assertNotNull(menu.findItem(R.id.updateFeeds));

		// the start-up work the application schedules runs without throwing
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		// Settling after the minute lets work posted by the start-up tasks run too.
		host.settle();
	}
}
