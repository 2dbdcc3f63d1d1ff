package com.velbero.podcast.addict.v2.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.velbero.podcast.addict.v2.CategoryType;
import com.velbero.podcast.addict.v2.PlaylistType;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.task.DiscoveredPodcastsTask;
import com.velbero.podcast.addict.v2.adapter.DiscoverPagerAdapter;
import com.velbero.podcast.addict.v2.fragments.DiscoverPodcastListFragment;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.model.FileEntry;
import com.velbero.podcast.addict.v2.util.CategoryCatalog;

import java.util.List;

/**
 * Podcasts from the directory server, one tab per list: trending, new, top audio and top video.
 * Each list can be narrowed to a category. A list that has never been fetched for the selected
 * category is fetched with DiscoveredPodcastsTask.
 */
public class DiscoverPodcastActivity extends AbstractWorkerActivity implements ActivityCallbacks {

	/**
	 * Tab and page events are ignored until the tabs are built.
	 */
	boolean initialized = false;
	ViewPager viewPager = null;
	/**
	 * The list of the selected tab.
	 */
	PlaylistType playlistType = PlaylistType.TRENDING_PODCASTS;
	/**
	 * The selected category, null for all of them.
	 */
	private FileEntry category = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discover_podcasts);
		setTitle(R.string.discover);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new DiscoverPagerAdapter(this, getSupportFragmentManager()));
		viewPager.addOnPageChangeListener(new DiscoverPageChangeListener(this));

		// Category filter, in CategoryCatalog order ("all" first), shown when the setting asks for it
		Spinner categorySpinner = (Spinner) findViewById(R.id.discoverCategorySpinner);
		ArrayAdapter<String> categories = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, CategoryCatalog.getCategoryNames());
		categories.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		categorySpinner.setAdapter(categories);
		categorySpinner.setOnItemSelectedListener(new DiscoverSpinnerListener(this));
		findViewById(R.id.discoverCategories).setVisibility(AppPreferences.isFilterDiscoverScreenByTag() ? View.VISIBLE : View.GONE);

		// Tabs follow the page order of DiscoverPagerAdapter. Each tab holds its list type.
		if (actionBar != null) {
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			DiscoverTabListener tabListener = new DiscoverTabListener(this);
			addTab(tabListener, R.string.discoverTrending, PlaylistType.TRENDING_PODCASTS);
			addTab(tabListener, R.string.discoverNew, PlaylistType.NEW_PODCASTS);
			addTab(tabListener, R.string.discoverTopAudio, PlaylistType.TOP_AUDIO_PODCASTS);
			addTab(tabListener, R.string.discoverTopVideo, PlaylistType.TOP_VIDEO_PODCASTS);
		}

		restoreRetainedState();
		initialized = true;
	}

	private void addTab(DiscoverTabListener tabListener, int titleResId, PlaylistType type) {
		actionBar.addTab(actionBar.newTab().setText(titleResId).setTag(type).setTabListener(tabListener));
	}

	/**
	 * Search mode opens the podcast search screen, a separate activity, so leaving it (as picking
	 * a tab does) has nothing to undo here.
	 */
	void setSearchMode(boolean searchMode) {
		if (searchMode) {
			startActivity(new Intent(this, PodcastSearchResultActivity.class));
		}
	}

	@Override
	public boolean onSearchRequested() {
		setSearchMode(true);
		return true;
	}

	private CategoryType getCategoryType() {
		return category == null ? CategoryType.NONE : category.getCategory();
	}

	/**
	 * Called by each list page once created: the page takes the selected category, and the shown
	 * list is fetched if it is still empty.
	 */
	public void onDiscoverFragmentCreated() {
		applyCategory();
		if (initialized && !isSearching() && isUpdateNeeded()) {
			launchUpdate();
		}
	}

	/**
	 * Narrows every list to the category; null shows all of them.
	 */
	public void selectCategory(FileEntry category) {
		// The spinner reports its first selection too ("all", as shown at start): nothing to narrow then.
		if ((category == null ? CategoryType.NONE : category.getCategory()) == getCategoryType()) {
			return;
		}
		this.category = category;
		applyCategory();
		if (!isSearching() && isUpdateNeeded()) {
			launchUpdate();
		}
	}

	private void applyCategory() {
		exportCheckedPodcasts();
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				if (fragment instanceof DiscoverPodcastListFragment) {
					// A page without its list adapter yet takes the filter when it makes the adapter.
					if (((DiscoverPodcastListFragment) fragment).getListAdapter() == null) {
						((DiscoverPodcastListFragment) fragment).setFilterSilently(getCategoryType());
					} else {
						((DiscoverPodcastListFragment) fragment).setFilter(getCategoryType());
					}
				}
			}
		}
	}

	/**
	 * True when nothing is stored yet for the selected list and category.
	 */
	boolean isUpdateNeeded() {
		Cursor cursor = dataManager.queryPlaylistEpisodeIdsByFilterObject(playlistType, getCategoryType());
		try {
			return cursor.getCount() == 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Fetches the selected list for the selected category.
	 */
	void launchUpdate() {
		showConfirmDialog(new DiscoveredPodcastsTask(playlistType, category, true, false), null, null, null, false);
		refreshData();
	}

	/**
	 * Reloads every list page. Also called when DiscoveredPodcastsTask is over.
	 */
	public void refreshDisplay() {
		exportCheckedPodcasts();
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				if (fragment instanceof DiscoverPodcastListFragment && ((DiscoverPodcastListFragment) fragment).getListAdapter() != null) {
					((DiscoverPodcastListFragment) fragment).onDataChanged();
				}
			}
		}
		refreshData();
	}

	/**
	 * Stores the subscriptions changed on the pages (rows checked or unchecked), as the other server podcast lists
	 * do, then drops the pages' selections, which would no longer match once a page shows another list.
	 */
	private void exportCheckedPodcasts() {
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				if (fragment instanceof DiscoverPodcastListFragment && ((DiscoverPodcastListFragment) fragment).getListAdapter() != null) {
					PodcastHelper.exportPodcasts(this, ((DiscoverPodcastListFragment) fragment).getCheckedPodcasts(), true);
					((DiscoverPodcastListFragment) fragment).clearSelection();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		exportCheckedPodcasts();
		super.onBackPressed();
	}

	@Override
	public void handleHomeItem(MenuItem item) {
		exportCheckedPodcasts();
		super.handleHomeItem(item);
	}

	/**
	 * The pages show the refresh indicator while a list is being fetched.
	 */
	@Override
	public void refreshData() {
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				if (fragment instanceof DiscoverPodcastListFragment) {
					((DiscoverPodcastListFragment) fragment).setRefreshing(isSearching());
				}
			}
		}
	}

	@Override
	public boolean isSearching() {
		return (retainedState != null) && !retainedState.isFinished();
	}

	@Override
	public void onRefresh() {
		launchUpdate();
	}

	/**
	 * Called by each list page once its adapter holds its list; pages made later have none yet, so only the
	 * refresh indicator is updated here.
	 */
	@Override
	public void refreshList() {
		refreshData();
	}

	/**
	 * Ids of the podcasts of the selected list and category.
	 */
	@Override
	public Cursor getEpisodeCursor() {
		return dataManager.queryPlaylistEpisodeIdsByFilterObject(playlistType, getCategoryType());
	}

	@Override
	public void initPlayerBar() {
	}

	@Override
	public boolean isPlayerShown() {
		return false;
	}

	@Override
	public void onUpdate() {
		refreshDisplay();
	}
}
