package com.velbero.podcast.addict.v2.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.velbero.podcast.addict.v2.MediaType;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.task.DialogAsyncTask;
import com.velbero.podcast.addict.v2.activity.task.PodcastRefreshTask;
import com.velbero.podcast.addict.v2.fragments.RegisteredPodcastListFragment;
import com.velbero.podcast.addict.v2.model.MediaFile;

import java.util.Collections;
import java.util.List;

/**
 * Podcasts of one network, whose id comes from the "teamId" extra. They are fetched from the
 * server with PodcastRefreshTask and can be filtered by name with the search view.
 */
public class TeamPodcastListActivity extends AbstractServerPodcastListActivity {

	private long teamId = -1;
	/**
	 * Name filter of the list, null for none.
	 */
	String searchQuery = null;
	SearchView searchView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, which may already reload the podcasts of the network.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			teamId = extras.getLong("teamId", -1);
		}
		super.onCreate(savedInstanceState);
		MediaFile team = dataManager.getTeamById(teamId);
		if (team != null) {
			// The title is the network name.
			setTitle(team.getName());
		}
	}

	/**
	 * Filters the podcasts shown by name, whether the query is typed or submitted.
	 */
	static void filterList(TeamPodcastListActivity activity, String query, boolean submit) {
		activity.searchQuery = TextUtils.isEmpty(query) ? null : query;
		if (activity.controller instanceof RegisteredPodcastListFragment) {
			((RegisteredPodcastListFragment) activity.controller).filterPodcasts(activity.searchQuery);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuItem searchItem = menu.add(Menu.NONE, R.id.search, Menu.NONE, R.string.dialog_search);
		searchItem.setIcon(R.drawable.ic_action_search);
		searchView = new SearchView(getSupportActionBar() == null ? this : getSupportActionBar().getThemedContext());
		searchView.setOnQueryTextListener(new TeamPodcastSearchListener(this));
		searchView.setOnCloseListener(new TeamPodcastSearchCloseListener(this));
		// The clear button of the search view drops the filter.
		View clearButton = searchView.findViewById(android.support.v7.appcompat.R.id.search_close_btn);
		if (clearButton != null) {
			clearButton.setOnClickListener(new TeamPodcastClearListener(this));
		}
		MenuItemCompat.setActionView(searchItem, searchView);
		MenuItemCompat.setShowAsAction(searchItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		return true;
	}

	/**
	 * The refresh task needs the network id as its argument.
	 */
	@Override
	protected void reloadPodcasts() {
		scrollToTop();
		showConfirmDialog(createPodcastAdapter(), Collections.singletonList(Long.valueOf(teamId)), null, null, false);
	}

	@Override
	protected DialogAsyncTask createPodcastAdapter() {
		return new PodcastRefreshTask(true, false);
	}

	/**
	 * A network with no podcast stored yet is fetched at once.
	 */
	@Override
	protected boolean shouldAutoRefresh() {
		return dataManager.countPodcastsOfTeam(teamId) == 0;
	}

	@Override
	protected Cursor queryPodcasts() {
		return dataManager.queryPodcastIdsByTeamAndType(teamId, MediaType.NONE);
	}

	/**
	 * True while the podcasts of the network are being fetched.
	 */
	@Override
	public boolean isSearching() {
		return (retainedState != null) && !retainedState.isFinished();
	}

	@Override
	public void onRefresh() {
		reloadPodcasts();
	}

	/**
	 * Called when PodcastRefreshTask is over: the list is reloaded from the database, with the
	 * current name filter.
	 */
	public void refreshDisplay() {
		// The list fragment makes its adapter after this activity's onCreate, which already gets here.
		if (controller instanceof RegisteredPodcastListFragment && ((RegisteredPodcastListFragment) controller).getListAdapter() != null) {
			controller.onDataChanged();
			filterList(this, searchQuery, false);
		}
		super.onUpdate();
	}

	@Override
	public void onUpdate() {
		refreshDisplay();
	}
}
