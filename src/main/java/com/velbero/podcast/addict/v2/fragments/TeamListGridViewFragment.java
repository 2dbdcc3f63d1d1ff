/*
 * Shows the worker activity's episode cursor as a grid of teams, with shop, home page, refresh and
 * share actions in a long-press menu. The host activity must implement ActivityCallbacks, which
 * serves as the pull-to-refresh listener and is asked to refresh the list as soon as the views are
 * set up. onDataChanged syncs the refresh spinner with the preference and the host's search state,
 * then swaps in a fresh cursor. clearCursor, also run from onDestroy, detaches the cursor and
 * drops the adapter.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.AbstractWorkerActivity;
import com.velbero.podcast.addict.v2.activity.ActivityCallbacks;
import com.velbero.podcast.addict.v2.activity.task.PodcastRefreshTask;
import com.velbero.podcast.addict.v2.adapter.TeamGridAdapter;
import com.velbero.podcast.addict.v2.adapter.GridViewHolder;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.ShareHelper;
import com.velbero.podcast.addict.v2.model.MediaFile;
import com.velbero.podcast.addict.v2.util.SwipeRefreshHelper;

import java.util.Collections;

public class TeamListGridViewFragment extends AbstractFragment implements ListDataListener {

    private SwipeRefreshLayout swipeContainer = null;
    private ActivityCallbacks feedRefreshListener;
    private View rootView = null;

    private GridView gridView;
    private TeamGridAdapter teamAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement ActivityCallbacks fails here at attach time, with a
        // message naming the activity, rather than on first use.
        try {
            feedRefreshListener = (ActivityCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFeedRefreshListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so setupViews can find the grid and the refresh container after the view is
        // created.
        rootView = inflater.inflate(R.layout.team_gridview, container, false);
        return rootView;
    }

    private void setupViews() {
        gridView = (GridView) rootView.findViewById(R.id.gridView);
        gridView.setOnItemClickListener(new TeamListItemClickListener(this));
        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        // The swipe gesture is enabled only when the pull-to-refresh preference is on; the host
        // activity receives the refresh events.
        swipeContainer.setEnabled(AppPreferences.isPullToRefresh());
        swipeContainer.setOnRefreshListener(feedRefreshListener);
        SwipeRefreshHelper.applyRefreshColors(swipeContainer);
        // Asks the host for a refresh every time the activity is created, including after
        // recreation.
        feedRefreshListener.refreshList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupViews must run first, because the adapter is attached to the gridView it looks up.
        setupViews();
        teamAdapter = new TeamGridAdapter(getActivity(), R.layout.team_gridview_item, getWorkerActivity().getEpisodeCursor());
        gridView.setAdapter(teamAdapter);
        registerForContextMenu(gridView);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId() == R.id.gridView) {
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.team_list_contextual_menu, menu);
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // Grid items carry their GridViewHolder on the target view itself, not on a child.
            GridViewHolder holder = (GridViewHolder) ((View) info.targetView).getTag();
            menu.setHeaderTitle(holder.getEpisode().getName());
            ActivityHelper.updateShopMenuItem(getActivity(), menu, holder.getEpisode(), null);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Returns true for every item, including ids not handled below, so the selection is always
        // consumed here.
        super.onContextItemSelected(item);
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        GridViewHolder teamViewHolder = (GridViewHolder) info.targetView.getTag();
        final int id = item.getItemId();
        MediaFile team = teamViewHolder.getEpisode();
        switch (id) {
            case R.id.shop:
                ActivityHelper.openEntryUrl(getActivity(), team);
                break;
            case R.id.homePageVisit:
                ActivityHelper.openUrlInBrowser(getActivity(), team.getHomePage(), false);
                break;
            case R.id.updateTeamPodcasts:
                // Only a worker activity can show the confirm dialog; the refresh task is prepared
                // for this single team's key.
                if (getActivity() instanceof AbstractWorkerActivity) {
                    ((AbstractWorkerActivity) getActivity()).showConfirmDialog(new PodcastRefreshTask(true, false), Collections.singletonList(team.getKey()), null, null, false);
                }
                break;
            case R.id.shareTeam:
                ShareHelper.shareTeam(getActivity(), team);
                break;
        }
        return true;
    }

    @Override
    public void onDataChanged() {
        // Re-reads the preference each time, so a change made in settings applies on the next data
        // change.
        updateRefreshState();
        refreshCursor();
    }

    private void refreshCursor() {
        // workerActivity is the inherited field; when it is null the old cursor stays in place.
        if (workerActivity != null) {
            teamAdapter.changeCursor(workerActivity.getEpisodeCursor());
        }
    }

    @Override
    public void setCurrentThreadPriority(int episodesCount) {
    }

    @Override
    public void clearCursor() {
        // The null check means a second call, such as from onDestroy after an earlier release,
        // does nothing.
        if (teamAdapter != null) {
            teamAdapter.changeCursor(null);
            teamAdapter = null;
        }
    }

    @Override
    public void onDestroy() {
        clearCursor();
        super.onDestroy();
    }

    private void updateRefreshState() {
        if (swipeContainer != null) {
            final boolean pullToRefresh = AppPreferences.isPullToRefresh();
            swipeContainer.setEnabled(pullToRefresh);
            // With the preference off, the spinner is forced off; with it on, the spinner mirrors
            // whether the host reports a search in progress.
            if (!pullToRefresh) {
                swipeContainer.setRefreshing(false);
            } else {
                swipeContainer.setRefreshing(feedRefreshListener.isSearching());
            }
        }
    }

    public void setRefreshing(boolean isRefreshing) {
        // Ignored when pull-to-refresh is off. While refreshing, the swipe gesture is disabled so
        // a second pull cannot start another refresh, and it is re-enabled when refreshing is set
        // to false.
        if (swipeContainer != null && AppPreferences.isPullToRefresh()) {
            swipeContainer.setRefreshing(isRefreshing);
            swipeContainer.setEnabled(!isRefreshing);
        }
    }
}
