/*
 * Two-tab search screen: page 0 holds podcast results and page 1 episode results, each a
 * PodcastSearchResultFragment reached through the pager adapter. Opening the screen, the search
 * menu item or the search key shows the search options dialog. startSearch clears both pages and
 * hands a SearchTask to showConfirmDialog, and displayResults fills the pages and the tab counts.
 * Leaving by back or home, or starting another search, first collects the podcasts checked on both
 * pages and queues an AddNewPodcastFeedsTask; back or home only proceed when nothing was checked.
 */
package com.velbero.podcast.addict.v2.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.velbero.podcast.addict.v2.BackBehavior;
import com.velbero.podcast.addict.v2.MediaType;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.SearchEngine;
import com.velbero.podcast.addict.v2.TaskCallback;
import com.velbero.podcast.addict.v2.activity.task.AddNewPodcastFeedsTask;
import com.velbero.podcast.addict.v2.activity.task.SearchTask;
import com.velbero.podcast.addict.v2.adapter.PodcastEpisodePagerAdapter;
import com.velbero.podcast.addict.v2.fragments.EpisodeSearchFragment;
import com.velbero.podcast.addict.v2.fragments.PodcastSearchFragment;
import com.velbero.podcast.addict.v2.fragments.PodcastSearchResultFragment;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.viewpagerindicator.TabPageIndicator;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Podcast search result activity
 * Page 0 lists podcasts, page 1 lists episodes.
 */
public class PodcastSearchResultActivity extends AbstractWorkerActivity implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager = null;
	private TabPageIndicator tabIndicator = null;
	private PodcastEpisodePagerAdapter pagerAdapter = null;
	private TextView bannerText = null;
	/**
	 * Index of the selected page, kept by onPageSelected so select-all and unselect-all act on the
	 * visible page.
	 */
	private int currentTab = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_search_result);
		// Looks up the pager, indicator and banner, so it must run before the adapter is attached
		// on the next lines.
		initPlayerController();

		// Initialize ViewPager Adapter
		pagerAdapter = new PodcastEpisodePagerAdapter(this, getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		tabIndicator.setViewPager(viewPager);
		tabIndicator.setOnPageChangeListener(this);
		openSearchOptions();
		// Runs after the pager is set up and the options dialog has been requested.
		restoreRetainedState();
	}

	@Override
	protected void initPlayerController() {
		super.initPlayerController();
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		bannerText = (TextView) findViewById(R.id.searchResultBanner);
	}

	/**
	 * Both lists must be non-null because their sizes are read; each count is stored on the
	 * adapter, and onUpdate redraws the tabs to show it.
	 */
	public void displayResults(String query, List results, List episodeResults) {
		((PodcastSearchFragment)getPageFragment(0)).setResults(results);
		pagerAdapter.setPodcastCount(results.size());
		((EpisodeSearchFragment)getPageFragment(1)).setEpisodes(episodeResults);
		pagerAdapter.setEpisodeCount(episodeResults.size());
		onUpdate();
	}

	/**
	 * Open the search options dialog
	 */
	private void openSearchOptions() {
		openDialog(6);
	}

	public void startSearch(SearchEngine searchProvider, String query, MediaType mediaType, boolean multiLanguageSearch) {
		bannerText.setVisibility(View.VISIBLE);
		// Clearing both pages with null first keeps old results from showing while the new search
		// runs.
		bannerText.setText(getString(R.string.resultsFor, query));
		((PodcastSearchFragment)getPageFragment(0)).setResults(null);
		((EpisodeSearchFragment)getPageFragment(1)).setEpisodes(null);
		
		SearchTask task = new SearchTask(searchProvider, query, mediaType, multiLanguageSearch);
		showConfirmDialog(task, Collections.singletonList(-1L), "", "", false);
	}
	
	private void submitQuery(String query) {
		// A null or empty query leaves the title unchanged.
		if (!TextUtils.isEmpty(query)) {
			setActivityTitle(query);
		}
	}

	@Override
	public boolean onSearchRequested() {
		openSearchOptions();
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.podcast_result_option_menu, menu);
		return (true);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.unSelectAll: {
			getPageFragment(currentTab).setAllChecked(false);
			break;
		}
		case R.id.selectAll: {
			getPageFragment(currentTab).setAllChecked(true);
			break;
		}
		case R.id.search: {
			// Checked results are queued for adding before the new search, here with a null
			// callback.
			updatePodcast((TaskCallback) null);
			submitQuery(getString(R.string.search_activity));
			openSearchOptions();
			break;
		}
		default:
			super.onOptionsItemSelected(item);
			break;
		}
		// Every item reports true, handled or not.
		return (true);
	}

	@Override
	public void openDialog(int id) {
		switch (id) {
		case 6: // search options dialog
			ActivityHelper.showDialogFragment(this, new SearchDialogFragment());
			break;
		default:
			break;
		}
	}

	@Override
	public Cursor getEpisodeCursor() {
		// Not required in the Search Result activity
		return (null);
	}

	@Override
	public void refreshData() {
		// Not needed for the search result Activity
	}

	@Override
	public boolean isPlayerShown() {
		// Player not shown in the search result Activity
		return (false);
	}

	@Override
	public void initPlayerBar() {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Do nothing...
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Do nothing...
	}

	@Override
	public void onPageSelected(int position) {
		currentTab = position;
		// Passes true only for the episode page.
		onLoadRequested(position > 0);
		refreshData();
		onUpdate();
	}
	
    private PodcastSearchResultFragment getPageFragment(int position) {
        // Gets the page through the adapter's instantiateItem and casts it to the shared fragment
        // type; callers cast further to PodcastSearchFragment for page 0 and EpisodeSearchFragment
        // for page 1.
        return (PodcastSearchResultFragment) pagerAdapter.instantiateItem(viewPager, position);
    }

	@Override
	public void onUpdate() {
		tabIndicator.notifyDataSetChanged();
	}

	/**
	 * Back button management
	 */
	@Override
	public void onBackPressed() {
		// If anything is checked, the add task's confirm dialog is shown instead and the back
		// press is consumed; BACK_BUTTON goes to the task as its callback.
		if (updatePodcast(BackBehavior.BACK_BUTTON)) {
			super.onBackPressed();
		}
	}

	@Override
	public void handleHomeItem(MenuItem item) {
		// Same rule for the home item, with MENU_ITEM as the callback.
		if (updatePodcast(BackBehavior.MENU_ITEM)) {
			super.handleHomeItem(item);
		}
	}
	
	
	/**
	 * Adds the podcasts selected in both result pages
	 * 
	 * @return true if nothing was selected
	 */
	private boolean updatePodcast(TaskCallback listener) {
		// A HashSet merges duplicates, so a podcast checked on both pages is added once.
		Set<String> urls = new HashSet<String>();
		urls.addAll(getPageFragment(0).getSelectedPodcastNames());
		urls.addAll(getPageFragment(1).getSelectedPodcastNames());
		
		if (!urls.isEmpty()) {
			AddNewPodcastFeedsTask task = new AddNewPodcastFeedsTask(urls, true, false, true, listener);
			showConfirmDialog(task, null, null, null, false);
		}
		// True means nothing was queued, so callers may go on navigating.
		return urls.isEmpty();
	}
}
