/*
 * Shows a grid of ways to add podcasts and sends each tapped cell to a search screen, the add-feed
 * dialog, an OPML file browser, a folder picker or another activity. onCreate sets the layout and
 * then calls initPlayerController, which builds a SimpleAdapter from the static actions array, so
 * grid position i maps to actions[i]; performAction then picks a branch by that entry's id. An
 * ACTION_VIEW intent, checked each time fragments resume, stores its cleaned data string in
 * feedUrl and opens the add-feed dialog with it. A picked folder comes back through
 * onActivityResult with request code 10 and becomes a virtual podcast added to the library. Most
 * player and refresh hooks of the base class are left empty here.
 */
package com.velbero.podcast.addict.v2.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.EventBroadcaster;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.model.helper.PodcastFactory;
import com.velbero.podcast.addict.v2.util.WebTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("rawtypes")
public class NewPodcastsActivity extends AbstractWorkerActivity {

	private GridView gridView;
	/**
	 * Static, so once a view intent has been handled the flag stays true for every instance in the
	 * process.
	 */
	static Boolean viewIntentHandled = false;

	/**
	 * Array order sets grid order: performAction reads actions[position], and branching is by id,
	 * so reordering entries moves cells without changing what each one does.
	 */
	public static final ActionItem actions[] = new ActionItem[] {
			new ActionItem(R.id.searchEngine, R.string.searchEngine, R.drawable.search),
			new ActionItem(R.id.newFeed, R.string.addRssFeed, R.drawable.rss_feed),
			new ActionItem(R.id.discover, R.string.discover, R.drawable.top),
			new ActionItem(R.id.browseNetworks, R.string.browseNetworks, R.drawable.podcast_network),
			new ActionItem(R.id.suggestions, R.string.podcastsSuggestions, R.drawable.light_bulb),
			new ActionItem(R.id.opmlImport, R.string.importOPML, R.drawable.opml),
			new ActionItem(R.id.virtualPodcast, R.string.virtualPodcast, R.drawable.folder),
			new ActionItem(R.id.mySubscriptions, R.string.mySubscriptions, R.drawable.subscriptions) };
	
	/**
	 * Value handed to AddPodcastDialogFragment when dialog 4 opens from the grid; handleViewIntent
	 * replaces it with the link that launched the activity.
	 */
	String feedUrl = "http://";

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 10 matches the request code that chooseVirtualPodcastFolder passes to
		// startActivityForResult; other codes are ignored here.
		switch (requestCode) {
		case 10:
			if (resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				// The folder browser returns the chosen folder as a File under "folder"; its name
				// becomes the podcast name and its absolute path the podcast location.
				File selectedFolder = (File) extras.get("folder");
				Podcast podcast = PodcastFactory.createVirtualPodcast(this, selectedFolder.getName(), selectedFolder.getAbsolutePath());
				// A null result means the virtual podcast could not be created; only a toast is
				// shown and nothing is added to the library.
				if (podcast == null)
					ActivityHelper.showToast(this, getString(R.string.pathRetrievalFailure));
				else {
					// After it is marked and added, the podcast key is broadcast so subscription
					// views pick up the new entry.
					PodcastFactory.markAsDone(podcast);
					// Add virtual podcast to the library
					PodcastFactory.addToLibrary(this, Collections.singletonList(podcast), true);
					// Display an info message
					ActivityHelper.showToast(this, getString(R.string.virtualPodcastCreated) + ": " + selectedFolder.getName());
					// Update UI
					EventBroadcaster.updateSubscriptions(this, Collections.singletonList(Long.valueOf(podcast.getKey())));
				}
			}
			break;
		}
	}
	
	private void handleViewIntent(Intent intent) {
		// Only ACTION_VIEW is handled; setIntent(null) then clears it, so the next resume passes
		// null here and the dialog is not reopened.
		if (intent != null && android.content.Intent.ACTION_VIEW.equals(intent.getAction())) {
			// feedUrl must be set before openDialog(4), because that dialog is built from feedUrl.
			feedUrl = WebTools.removeSubscribeDomain(intent.getDataString());
			viewIntentHandled = true;
			setIntent(null);
			openDialog(4);
		}
	}
	
	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		// Runs on every resume, including the one after onNewIntent, so a link arriving while the
		// activity is alive also opens the dialog.
		handleViewIntent(getIntent());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		long start = System.currentTimeMillis();		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_podcasts);
		// Must follow setContentView, since it looks up R.id.gridView in the inflated layout.
		initPlayerController(); // Needs to be done BEFORE calling this method
		setActivityTitle(getString(R.string.newPodcast));
		Log.d("Performance", "NewPodcastsActivity.initControls() - " + (System.currentTimeMillis() - start) + "ms");
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Only stores the intent; the onResumeFragments call that follows processes it.
		setIntent(intent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.new_podcasts_option_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.search:
			openSearch();
			break;
		default:
			super.onOptionsItemSelected(item);
			break;
		}
		// Returns true for every item, including those passed to the superclass.
		return true;
	}
	
	@Override
	protected void initPlayerController() {
		long start = System.currentTimeMillis();
		super.initPlayerController();
		gridView = (GridView) findViewById(R.id.gridView);
		gridView.setOnItemClickListener(new NewPodcastItemClickListener(this));

		// Each item stores the action title and its icon
		List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();

		for (ActionItem item : actions) {
			// Two entries per cell: the title resolved to text now, and the icon resource id as a
			// decimal string, which SimpleAdapter parses back into a resource id for the image
			// view.
			HashMap<String, String> hm = new HashMap<String, String>(2);
			hm.put("action", getString(item.getTitleResId()));
			hm.put("icon", Integer.toString(item.getIconResId()));
			aList.add(hm);
		}

		// Keys used in Hashmap
		String[] from = { "action", "icon" };

		// Ids of views in new_podcasts_action
		int[] to = { R.id.action, R.id.icon };

		// Instantiating an adapter to store each items
		// R.layout.new_podcasts_action defines the layout of each item
		SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), aList, R.layout.new_podcasts_action, from, to);

		gridView.setAdapter(adapter);
		Log.d("Performance", "NewPodcastsActivity.initControls() - " + (System.currentTimeMillis() - start) + "ms");
	}

	public void addRssFeed() {
		openDialog(4);
	}

	public void openSearch() {
		Intent searchIntent = new Intent(this, PodcastSearchResultActivity.class);
		searchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(searchIntent);
	}

	public void importOpml() {
		ActivityHelper.openFileBrowser(this);
	}

	public void chooseVirtualPodcastFolder() {
		Intent browserIntent = new Intent(this, FolderBrowserActivity.class);
		browserIntent.putExtra("rootFolder", AppPreferences.getLatestFolder());
		// Request code 10 routes the picked folder back to onActivityResult; browsing starts at
		// the folder stored in preferences.
		startActivityForResult(browserIntent, 10);
	}

	@Override
	public boolean onSearchRequested() {
		openSearch();
		return true;
	}

	public void performAction(int position) {
		// -1 is a sentinel. An out-of-range position, such as 8 with eight actions, throws on the
		// array read, is caught, and leaves -1, which matches no case, so nothing happens.
		int menuId = -1;
		try {
			menuId = actions[position].getId();
		} catch (Exception e) {
			// Invalid position: no action is performed
		}
		switch (menuId) {
		case (R.id.mySubscriptions):
			ActivityHelper.openRegisteredPodcasts((Activity) this);
			break;
		case (R.id.newFeed):
			addRssFeed();
			break;
		case (R.id.opmlImport):
			importOpml();
			break;
		case (R.id.searchEngine):
			// Goes through onSearchRequested, which opens PodcastSearchResultActivity.
			onSearchRequested();
			break;
		case (R.id.virtualPodcast):
			chooseVirtualPodcastFolder();
			break;
		case (R.id.browseNetworks):
			Intent teamIntent = new Intent(this, TeamListActivity.class);
			startActivity(teamIntent);
			break;
		case (R.id.discover):
			teamIntent = new Intent(this, DiscoverPodcastActivity.class);
			startActivity(teamIntent);
			break;
		case (R.id.suggestions):
			teamIntent = new Intent(this, PodcastsSuggestionsActivity.class);
			startActivity(teamIntent);
			break;
		}
	}
	
	@Override
	public void openDialog(int id) {
		switch (id) {
		case 4:	
			// Id 4 builds the add-feed dialog from the current feedUrl; any other id is handled by
			// the superclass.
			ActivityHelper.showDialogFragment(this, AddPodcastDialogFragment.newInstance(feedUrl));
			break;
		default:
			super.openDialog(id);
			break;

		}		
	}
	
	@Override
	protected void updateUi() {
		// NOTHING TO DO
	}
		
	@Override
	public void initPlayerBar() {
		// NOTHING TO DO
	}
	
	@Override
	public boolean isPlayerShown() {
		return false;
	}
	
	@Override
	protected void hideDialogs(int menu) {
		// NOTHING TO DO
	}
	
	@Override
	public void refreshData() {
		// NOTHING TO DO
	}
	
	@Override
	protected void refreshViews() {
		// NOTHING TO DO
	}

	@Override
	public Cursor getEpisodeCursor() {
		return null;
	}
	
	@Override
	protected void updateAll(long podcastId) {
		// NOTHING TO DO
	}
}
