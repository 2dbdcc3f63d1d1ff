/*
 * Robolectric tests for one podcast's own settings, opened from its row in the podcast list. Each
 * override switch enables that group's per-podcast items. Values chosen through the SettingsTest
 * click and choose helpers are then read back from AppPreferences for that podcast's id. A
 * different id still reports the global values, and switching an override off makes the podcast's
 * id report the globals again. A second test saves episode filters, updates the feed with varied
 * items, and checks which new episodes the update stores and that the filters stay with the
 * podcast.
 */
package com.velbero.podcast.addict.v2;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import com.velbero.podcast.addict.v2.activity.PodcastFilteringActivity;
import com.velbero.podcast.addict.v2.activity.PodcastListActivity;
import com.velbero.podcast.addict.v2.activity.PodcastPreferencesActivity;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.Podcast;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.velbero.podcast.addict.v2.SettingsTest.choose;
import static com.velbero.podcast.addict.v2.SettingsTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One podcast's own settings, and its episode filters. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshProcessApplication.class)
public class PodcastSettingsTest {

	/**
	 * Each instance serves a one-item feed. The filter test replaces it later.
	 */
	final FeedServer server;
	final PodcastDatabase db = PodcastAddictApplication.getInstance().getDatabase();

	public PodcastSettingsTest() throws Exception {
		server = new FeedServer();
		server.put("/feed.xml", SubscribeTest.feed(server, SubscribeTest.ITEM1), "application/rss+xml");
	}

	@After
	public void stop() {
		server.stop();
	}

	/** The podcast's settings as its context menu in the podcast list opens them. */
	static PodcastPreferencesActivity openPodcastSettings(Host host) throws Exception {
		PodcastListActivity list = SubscribeTest.podcastList(host);
		SubscribeTest.contextMenu(host, (AbsListView) list.findViewById(android.R.id.list), 0, R.id.settings);
		Intent intent = shadowOf(list).getNextStartedActivity();
		return host.start(PodcastPreferencesActivity.class, intent);
	}

	/**
	 * Depth-first search that returns the first SeekBar found, or null when the tree holds none.
	 */
	static SeekBar seekBar(View view) {
		if (view instanceof SeekBar) {
			return (SeekBar) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			SeekBar found = seekBar(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void overridesApplyToThePodcastAndSwitchingThemOffGoesBackToTheGlobalSettings() throws Exception {
		Host host = new Host();
		long id = SubscribeTest.subscribe(host, server.url("/feed.xml"), 1).getKey();
		PodcastPreferencesActivity settings = openPodcastSettings(host);
		assertEquals("Loopback Radio", settings.getTitle());
		// The per-podcast item stays disabled until its override switch is on.
		assertFalse(settings.findPreference("pref_podcastAutoDownload_X").isEnabled());

		click(settings, "pref_override_download");
		click(settings, "pref_podcastAutoDownload_X");
		click(settings, "pref_override_player");
		click(settings, "pref_playerAutomaticRewindDuration_X");
		// The choice made here yields the 10000 that getAutomaticRewindDuration reports below.
		choose(3);
		click(settings, "pref_podcastOffset_X");
		AlertDialog offset = (AlertDialog) SettingsTest.managedDialog(settings, 19);
		((EditText) offset.findViewById(R.id.text)).setText("30");
		offset.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
		click(settings, "pref_jumpForward_X");
		AlertDialog jump = (AlertDialog) ShadowDialog.getLatestDialog();
		// The seek bar's progress of 45 becomes the podcast's jump forward value.
		seekBar(jump.getWindow().getDecorView()).setProgress(45);
		jump.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
		click(settings, "pref_override_playlist");
		click(settings, "pref_automaticPlaylist_X");
		// The choice made here yields AutoDownloadMode.values()[2].
		choose(2);
		click(settings, "pref_override_automaticCleanup");
		click(settings, "pref_numberOfEpisodeToKeep_X");
		choose(1);
		click(settings, "pref_override_display");
		// One click turns episode artwork display off for this podcast.
		click(settings, "pref_episodeArtworkDisplay_X");

		assertTrue(AppPreferences.isPodcastAutoDownload(id));
		assertEquals(10000, AppPreferences.getAutomaticRewindDuration(id));
		assertEquals(30, AppPreferences.getPodcastOffset(id));
		assertEquals("Skip the beginning of new episodes (seconds) - 30", String.valueOf(settings.findPreference("pref_podcastOffset_X").getSummary()));
		assertEquals(45, AppPreferences.getJumpForward(id));
		assertEquals(AutoDownloadMode.values()[2], AppPreferences.getAutomaticPlaylist(id));
		assertEquals(1, AppPreferences.getNumberOfEpisodesToKeep(id));
		assertFalse(AppPreferences.isEpisodeArtworkDisplayed(id));
		// another podcast keeps the global settings
		assertFalse(AppPreferences.isPodcastAutoDownload(id + 1));
		assertEquals(0, AppPreferences.getAutomaticRewindDuration(id + 1));
		assertEquals(-1, AppPreferences.getNumberOfEpisodesToKeep(id + 1));

		// Only the download, player and cleanup overrides are switched off. The offset and jump
		// forward revert along with the rewind, and jump forward goes to the global 30 rather than
		// 45.
		click(settings, "pref_override_download");
		click(settings, "pref_override_player");
		click(settings, "pref_override_automaticCleanup");
		assertFalse(AppPreferences.isPodcastAutoDownload(id));
		assertEquals(0, AppPreferences.getAutomaticRewindDuration(id));
		assertEquals(0, AppPreferences.getPodcastOffset(id));
		assertEquals(30, AppPreferences.getJumpForward(id));
		assertEquals(-1, AppPreferences.getNumberOfEpisodesToKeep(id));
	}

	static String item(String guid, String title, String enclosureType) {
		// Every item shares one publication date. The enclosure is left out when the type is null,
		// and otherwise its URL is BASE/ followed by the guid.
		return "<item><title>" + title + "</title><pubDate>Wed, 03 Jan 2024 10:00:00 GMT</pubDate><guid>" + guid + "</guid>"
				+ (enclosureType == null ? "" : "<enclosure url=\"BASE/" + guid + "\" type=\"" + enclosureType + "\" length=\"1\"/>") + "</item>";
	}

	@Test
	public void filtersDecideWhichNewEpisodesTheUpdateKeeps() throws Exception {
		Host host = new Host();
		Podcast podcast = SubscribeTest.subscribe(host, server.url("/feed.xml"), 1);
		PodcastPreferencesActivity settings = openPodcastSettings(host);
		click(settings, "pref_episodeFiltering_X");
		PodcastFilteringActivity filtering = host.start(PodcastFilteringActivity.class, shadowOf(settings).getNextStartedActivity());
		((CheckBox) filtering.findViewById(R.id.keepVideoContent)).setChecked(false);
		((CheckBox) filtering.findViewById(R.id.filterByIncludedKeywords)).setChecked(true);
		((EditText) filtering.findViewById(R.id.includedKeywords)).setText("live");
		((CheckBox) filtering.findViewById(R.id.filterByExcludedKeywords)).setChecked(true);
		((EditText) filtering.findViewById(R.id.excludedKeywords)).setText(" Bonus ,  trailer");

		// Of the new items, Live show passes, and Live notes passes because it has no enclosure.
		// Live BONUS is excluded because matching ignores case and the padded " Bonus " is
		// trimmed. Live video fails the video setting, Other talk lacks "live", and Live trailer
		// is excluded.
		server.put("/feed.xml", SubscribeTest.feed(server, item("a", "Live show", "audio/mpeg") + item("b", "Live BONUS", "audio/mpeg")
				+ item("c", "Live video", "video/mp4") + item("d", "Live notes", null) + item("e", "Other talk", "audio/mpeg")
				+ item("f", "Live trailer", "audio/mpeg") + SubscribeTest.ITEM1), "application/rss+xml");
		PodcastListActivity list = SubscribeTest.podcastList(host);
		shadowOf(list).clickMenuItem(R.id.updateFeeds);
		// The update counts as done once the feed has been fetched a second time and the list is
		// no longer busy.
		host.waitFor(() -> server.count("/feed.xml") == 2 && !list.isBusy(), 15000);
		List<String> titles = new ArrayList<String>();
		for (Episode episode : db.getEpisodesOfPodcast(podcast.getKey())) {
			titles.add(episode.getTitle());
		}
		Collections.sort(titles);
		// First was stored before the filters were set and stays.
		assertEquals(Arrays.asList("First", "Live notes", "Live show"), titles);

		// stored with the podcast: the screen opens with them again
		filtering = host.start(PodcastFilteringActivity.class, new Intent().putExtra("podcastId", podcast.getKey()));
		assertFalse(((CheckBox) filtering.findViewById(R.id.keepVideoContent)).isChecked());
		assertEquals("live", ((EditText) filtering.findViewById(R.id.includedKeywords)).getText().toString());
	}
}
