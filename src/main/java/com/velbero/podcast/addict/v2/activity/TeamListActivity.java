package com.velbero.podcast.addict.v2.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.task.NetworkListUpdateTask;
import com.velbero.podcast.addict.v2.fragments.ListDataListener;
import com.velbero.podcast.addict.v2.fragments.TeamListGridViewFragment;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;

import java.util.List;

/**
 * Grid of the podcast networks of the selected languages. The list comes from the server through
 * NetworkListUpdateTask and can be filtered by name with the search view.
 */
public class TeamListActivity extends AbstractWorkerActivity implements ActivityCallbacks {

	/**
	 * Name filter of the grid, null for none.
	 */
	String searchQuery = null;
	SearchView searchView = null;
	private ViewGroup searchResultLayout = null;
	private TextView searchResultsView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_list);
		setTitle(R.string.browseNetworks);

		searchResultLayout = (ViewGroup) findViewById(R.id.searchResultLayout);
		searchResultsView = (TextView) findViewById(R.id.searchResults);
		findViewById(R.id.clearSearch).setOnClickListener(new ClearSearchListener(this));
		setPlayerController((ListDataListener) getSupportFragmentManager().findFragmentById(R.id.teamListFragment));

		restoreRetainedState();

		// The first visit fetches the list of networks.
		if (dataManager.getAllTeams().isEmpty() && !isSearching()) {
			updateNetworks(true);
		}
	}

	/**
	 * Applies a name filter. Typing filters the grid at once; a submitted query also shows the
	 * banner holding the clear button, as the search view then collapses.
	 */
	static void filterList(TeamListActivity activity, String query, boolean submit) {
		// The search view empties its text as it collapses after a submit: the submitted filter stays until the
		// banner's clear button drops it.
		if (!submit && TextUtils.isEmpty(query) && (activity.searchResultLayout.getVisibility() == View.VISIBLE)) {
			return;
		}
		activity.searchQuery = TextUtils.isEmpty(query) ? null : query.trim();
		if (submit && (activity.searchQuery != null)) {
			activity.searchResultsView.setText(activity.getString(R.string.resultsFor, activity.searchQuery));
			activity.searchResultLayout.setVisibility(View.VISIBLE);
		}
		activity.refreshList();
	}

	private void updateNetworks(boolean initialFetch) {
		showConfirmDialog(new NetworkListUpdateTask(true, false, initialFetch), null, null, null, false);
		refreshData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.server_podcasts_option_menu, menu);
		MenuItem searchItem = menu.add(Menu.NONE, R.id.search, Menu.NONE, R.string.dialog_search);
		searchItem.setIcon(R.drawable.ic_action_search);
		searchView = new SearchView(getSupportActionBar() == null ? this : getSupportActionBar().getThemedContext());
		searchView.setOnQueryTextListener(new TeamSearchListener(this));
		searchView.setOnCloseListener(new TeamSearchCloseListener(this));
		MenuItemCompat.setActionView(searchItem, searchView);
		MenuItemCompat.setShowAsAction(searchItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.refresh:
				updateNetworks(false);
				break;
			case R.id.language:
				ActivityHelper.openLanguageSelection(this);
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Request 11 is the language selection: networks are shown for the selected languages only.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == 11) && (resultCode == Activity.RESULT_OK)) {
			refreshList();
		}
	}

	/**
	 * True while the network list is being fetched.
	 */
	@Override
	public boolean isSearching() {
		return (retainedState != null) && !retainedState.isFinished();
	}

	@Override
	public void onRefresh() {
		updateNetworks(false);
	}

	@Override
	public void refreshList() {
		if (searchQuery == null) {
			searchResultLayout.setVisibility(View.GONE);
		}
		// The grid gets its adapter, with the current list, only after it asks for this refresh.
		GridView grid = (GridView) findViewById(R.id.gridView);
		if (controller != null && grid != null && grid.getAdapter() != null) {
			controller.onDataChanged();
		}
	}

	/**
	 * Called when the network list update is over.
	 */
	public void refreshDisplay() {
		refreshData();
		refreshList();
	}

	@Override
	public void refreshData() {
		if (controller instanceof TeamListGridViewFragment) {
			((TeamListGridViewFragment) controller).setRefreshing(isSearching());
		}
	}

	@Override
	public Cursor getEpisodeCursor() {
		Cursor cursor = dataManager.queryTeamsByLanguageAndName(searchQuery);
		if (controller != null) {
			controller.setCurrentThreadPriority(cursor.getCount());
		}
		return cursor;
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
