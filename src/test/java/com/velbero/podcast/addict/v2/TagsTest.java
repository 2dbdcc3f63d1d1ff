/*
 * Robolectric tests that drive the tags screen, a podcast's own tags screen, the podcasts-of-a-tag
 * screen and the podcast list through clicks, menus and dialogs, then check the result both on
 * screen and in the database or AppPreferences. Each test builds its own Host and calls
 * host.settle() after every action before it asserts. Feeds come from a local FeedServer, which is
 * stopped once the subscriptions are made. The static helpers flatten row texts so that whole
 * lists can be compared in one assertion.
 */
package com.velbero.podcast.addict.v2;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ListView;

import com.velbero.podcast.addict.v2.activity.PodcastListActivity;
import com.velbero.podcast.addict.v2.activity.PodcastPreferencesActivity;
import com.velbero.podcast.addict.v2.activity.PodcastTagsActivity;
import com.velbero.podcast.addict.v2.activity.PodcastsByTagActivity;
import com.velbero.podcast.addict.v2.activity.PreferencesActivity;
import com.velbero.podcast.addict.v2.activity.TagsActivity;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.model.Podcast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tags, and the podcast list's filter, sort order and display mode. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshProcessApplication.class)
public class TagsTest {

	/**
	 * The same database the screens write to, so assertions can look past the UI to the stored
	 * tags and tag links.
	 */
	final PodcastDatabase db = PodcastAddictApplication.getInstance().getDatabase();

	/** Types a name into the tag dialog shown last and presses OK. */
	static void nameTag(Host host, String name) throws Exception {
		// Takes whatever dialog was shown last. A call right after an empty or duplicated name
		// types into that same latest dialog again, without reopening it.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.tagEditText)).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
	}

	/**
	 * Joins the text lists of all rows into one list, row by row. With one text per row, the tags
	 * screen gives for example ["News", "Sports"].
	 */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (List<String> row : SubscribeTest.rows(list)) {
			rows.addAll(row);
		}
		return rows;
	}

	@Test
	public void tagsAreCreatedRenamedAndDeletedInTheTagsScreen() throws Exception {
		Host host = new Host();
		PreferencesActivity settings = SettingsTest.openSettings(host).get();
		SettingsTest.click(settings, "pref_displayTagsActivity");
		Intent intent = shadowOf(settings).getNextStartedActivity();
		TagsActivity tags = host.start(TagsActivity.class, intent);
		ListView list = (ListView) tags.findViewById(R.id.list);

		// An empty name is refused with the noEmptyTag toast; the second nameTag call then creates
		// "News".
		shadowOf(tags).clickMenuItem(R.id.add);
		host.settle();
		nameTag(host, "");
		assertEquals(tags.getString(R.string.noEmptyTag), ShadowToast.getTextOfLatestToast());
		nameTag(host, "News");
		shadowOf(tags).clickMenuItem(R.id.add);
		host.settle();
		nameTag(host, "Sports");
		assertEquals(Arrays.asList("News", "Sports"), rows(list));

		// Clicking the "News" row opens the rename dialog. "Sports" already exists, so it is
		// refused with the duplicatedTag toast before "World" is accepted.
		shadowOf(list).performItemClick(0);
		host.settle();
		nameTag(host, "Sports");
		assertEquals(tags.getString(R.string.duplicatedTag), ShadowToast.getTextOfLatestToast());
		nameTag(host, "World");
		assertEquals(Arrays.asList("Sports", "World"), rows(list));

		// The delete button of row 0 ("Sports") removes that tag from both the list and the
		// database.
		list.getChildAt(0).findViewById(R.id.deleteButton).performClick();
		host.settle();
		assertEquals(Arrays.asList("World"), rows(list));
		assertEquals(1, db.getAllTags().size());
	}

	@Test
	public void tagsGivenToAPodcastListItAndFilterThePodcastList() throws Exception {
		// The two feeds differ only in the channel title, so Alpha and Bravo each get one episode.
		FeedServer server = new FeedServer();
		server.put("/a.xml", SubscribeTest.feed(server, SubscribeTest.ITEM1).replace("Loopback Radio", "Alpha"), "application/rss+xml");
		server.put("/b.xml", SubscribeTest.feed(server, SubscribeTest.ITEM1).replace("Loopback Radio", "Bravo"), "application/rss+xml");
		Host host = new Host();
		Podcast alpha = SubscribeTest.subscribe(host, server.url("/a.xml"), 1);
		Podcast bravo = SubscribeTest.subscribe(host, server.url("/b.xml"), 1);
		server.stop();

		// The tag added in this screen lands on alpha, as the lookup of alpha's tag ids shows;
		// get(0) fails if no tag was linked.
		PodcastPreferencesActivity podcastSettings = PodcastSettingsTest.openPodcastSettings(host);
		SettingsTest.click(podcastSettings, "pref_podcastCustomTag_X");
		PodcastTagsActivity podcastTags = host.start(PodcastTagsActivity.class, shadowOf(podcastSettings).getNextStartedActivity());
		shadowOf(podcastTags).clickMenuItem(R.id.add);
		((TextView) podcastTags.findViewById(R.id.tagName)).setText("News");
		podcastTags.findViewById(R.id.okButton).performClick();
		host.settle();
		long news = db.getTagIdsOfPodcast(alpha.getKey()).get(0);
		assertEquals("News", db.getAllTags().iterator().next().getName());

		TagsActivity tags = host.start(TagsActivity.class, new Intent());
		ListView tagList = (ListView) tags.findViewById(R.id.list);
		// The number in brackets counts the podcasts that carry the tag.
		assertEquals(Arrays.asList("News (1)"), rows(tagList));
		// The row's settings button starts the podcasts-of-a-tag screen with the tag's id as the
		// "tagId" extra.
		tagList.getChildAt(0).findViewById(R.id.settingsButton).performClick();
		Intent byTag = shadowOf(tags).getNextStartedActivity();
		assertEquals(news, byTag.getLongExtra("tagId", -1));
		PodcastsByTagActivity podcastsOfTag = host.start(PodcastsByTagActivity.class, byTag);
		assertEquals("News", podcastsOfTag.getTitle().toString());
		AbsListView byTagList = (AbsListView) podcastsOfTag.findViewById(android.R.id.list);
		assertEquals("Alpha", ((TextView) byTagList.getChildAt(0).findViewById(R.id.name)).getText().toString());
		assertTrue(((CheckBox) byTagList.getChildAt(0).findViewById(R.id.registered)).isChecked());
		assertFalse(((CheckBox) byTagList.getChildAt(1).findViewById(R.id.registered)).isChecked());
		// Each click flips a check box, so Alpha loses the tag and Bravo gains it. Both changes
		// are stored only once back is pressed.
		shadowOf(byTagList).performItemClick(0);
		shadowOf(byTagList).performItemClick(1);
		podcastsOfTag.onBackPressed();
		host.settle();
		assertEquals(Arrays.asList(), db.getTagIdsOfPodcast(alpha.getKey()));
		assertEquals(Arrays.asList(news), db.getTagIdsOfPodcast(bravo.getKey()));

		PodcastListActivity list = SubscribeTest.podcastList(host);
		AbsListView podcasts = (AbsListView) list.findViewById(android.R.id.list);
		assertEquals(View.VISIBLE, list.findViewById(R.id.categoryLayout).getVisibility());
		Spinner spinner = (Spinner) list.findViewById(R.id.categorySpinner);
		// After the swap, Alpha has no tag, so it is the one podcast counted under Uncategorized.
		assertEquals(Arrays.asList(Arrays.asList("All (2)"), Arrays.asList("News (1)"), Arrays.asList("Uncategorized (1)")), SubscribeTest.rows(spinner));
		// Advancing the main looper's clock by 100 ms lets the posted selection handling run,
		// which stores the filter and reloads the list.
		spinner.setSelection(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		host.settle();
		assertEquals(news, AppPreferences.getPodcastTagFilter());
		// Only Bravo is left under the News filter.
		assertEquals(Arrays.asList(Arrays.asList("1", "Bravo")), SubscribeTest.rows(podcasts));

		// switched off from the menu, the filter goes and every podcast shows again
		shadowOf(list).clickMenuItem(R.id.categoryFiltering);
		host.settle();
		assertEquals(View.GONE, list.findViewById(R.id.categoryLayout).getVisibility());
		assertEquals(2, SubscribeTest.rows(podcasts).size());
	}

	/**
	 * Keeps only the podcast names from each row's texts and drops everything else, so the result
	 * reflects row order alone.
	 */
	static List<String> names(PodcastListActivity list) {
		List<String> names = new ArrayList<String>();
		for (List<String> row : SubscribeTest.rows((AbsListView) list.findViewById(android.R.id.list))) {
			for (String text : row) {
				if (text.equals("Alpha") || text.equals("Bravo")) {
					names.add(text);
				}
			}
		}
		return names;
	}

	@Test
	public void sortOrderAndDisplayModeComeFromTheListMenu() throws Exception {
		FeedServer server = new FeedServer();
		server.put("/a.xml", SubscribeTest.feed(server, SubscribeTest.ITEM1).replace("Loopback Radio", "Alpha"), "application/rss+xml");
		server.put("/b.xml", SubscribeTest.feed(server, SubscribeTest.ITEM2).replace("Loopback Radio", "Bravo"), "application/rss+xml");
		Host host = new Host();
		SubscribeTest.subscribe(host, server.url("/a.xml"), 1);
		SubscribeTest.subscribe(host, server.url("/b.xml"), 1);
		server.stop();
		PodcastListActivity list = SubscribeTest.podcastList(host);
		// Alpha before Bravo is the starting order.
		assertEquals(Arrays.asList("Alpha", "Bravo"), names(list));

		shadowOf(list).clickMenuItem(R.id.sort);
		host.settle();
		// Name descending is picked and confirmed with OK, which reverses the order.
		AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
		((RadioButton) sort.findViewById(R.id.sortByNameDesc)).performClick();
		sort.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
		assertEquals(Arrays.asList("Bravo", "Alpha"), names(list));
		// cancelled, a choice goes back to the order before
		shadowOf(list).clickMenuItem(R.id.sort);
		host.settle();
		sort = (AlertDialog) ShadowDialog.getLatestDialog();
		((RadioButton) sort.findViewById(R.id.sortByPublicationDateAsc)).performClick();
		// A choice made in the dialog is dropped when it is closed with the negative button, so
		// the stored sorting stays name descending.
		sort.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.settle();
		assertEquals(PodcastSortOrder.SORT_BY_NAME_DESC, AppPreferences.getPodcastListSorting());

		// the menu's own item, whose icon and title the switch updates
		MenuItem displayMode = shadowOf(list).getOptionsMenu().findItem(R.id.displayMode);
		// The list starts as a GridView. The first switch stores LARGE_GRID, and the second one
		// turns it into a ListView.
		assertTrue(list.findViewById(android.R.id.list) instanceof GridView);
		list.onOptionsItemSelected(displayMode);
		host.settle();
		assertEquals(DisplayMode.LARGE_GRID, AppPreferences.getPodcastDisplayMode());
		list.onOptionsItemSelected(displayMode);
		host.settle();
		assertTrue(list.findViewById(android.R.id.list) instanceof ListView);
		// The sort order survives the display mode changes, and the menu item's title now reads
		// gridDisplayMode.
		assertEquals(Arrays.asList("Bravo", "Alpha"), names(list));
		assertEquals(list.getString(R.string.gridDisplayMode), displayMode.getTitle().toString());
	}
}
