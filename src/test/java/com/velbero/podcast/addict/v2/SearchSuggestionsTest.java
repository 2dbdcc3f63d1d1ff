/*
 * Checks the search-suggestion provider through a ContentResolver, querying it as the search box
 * does. One podcast is subscribed and another is only stored in the database. The query "SPACE"
 * must return only "Deep Space": the episode of the subscribed podcast whose name contains the
 * text, ignoring case. Each row's query column must repeat its display text. A path other than the
 * suggestion path must be refused with an IllegalArgumentException.
 */
package com.velbero.podcast.addict.v2;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.model.helper.PodcastFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.velbero.podcast.addict.v2.WidgetsTest.addEpisode;
import static com.velbero.podcast.addict.v2.WidgetsTest.subscribe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(application = FreshProcessApplication.class)
public class SearchSuggestionsTest {

	@Test
	public void suggestionsAreMatchingEpisodeNamesOfSubscribedPodcasts() throws Exception {
		// The Host is built for its setup and then discarded.
		new Host();
		Podcast subscribed = subscribe("Tech Talk");
		addEpisode(subscribed, "Deep Space", System.currentTimeMillis());
		addEpisode(subscribed, "Episode One", System.currentTimeMillis());
		// Passing false and inserting directly stores the podcast without subscribing to it. Its
		// episode "Space Cadets" matches the text but must not be suggested.
		Podcast other = PodcastFactory.createPodcast("http://feeds.example/other", System.currentTimeMillis(), false);
		other.setTitle("Not Subscribed");
		PodcastAddictApplication.getInstance().getDatabase().insertPodcast(other, false);
		addEpisode(other, "Space Cadets", System.currentTimeMillis());

		// as the search box asks, from searchable.xml: suggest path, selection " ?", the typed text as argument
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// The suggest path comes from SearchManager, with a limit query parameter of 50.
		Uri suggest = Uri.parse("content://com.velbero.podcast.addict.v2.searchProvider/" + SearchManager.SUGGEST_URI_PATH_QUERY + "?limit=50");
		Cursor cursor = resolver.query(suggest, null, " ?", new String[]{"SPACE"}, null);
		List<String> names = new ArrayList<String>();
		while (cursor.moveToNext()) {
			names.add(cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
			// The query column equals the shown name, so picking a suggestion searches for that
			// episode name.
			assertEquals(names.get(names.size() - 1), cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_QUERY)));
		}
		cursor.close();
		// "Episode One" does not contain the text, and "Space Cadets" belongs to the unsubscribed
		// podcast, so exactly one name remains.
		assertEquals(Arrays.asList("Deep Space"), names);

		try {
			resolver.query(Uri.parse("content://com.velbero.podcast.addict.v2.searchProvider/podcasts"), null, null, null, null);
			fail("an unknown path is refused");
		} catch (IllegalArgumentException expected) {
		}
	}
}
