/*
 * Base activity listing podcasts from a subclass cursor, loaded by a subclass-built task that
 * showConfirmDialog runs. Menu refresh, an OK result for request 11, and onRefresh all end in
 * reloadPodcasts, which clears the list fragment, scrolls to the top and starts the task.
 * setAllChecked passes the fragment's checked podcasts to PodcastHelper.exportPodcasts with a
 * flag: true when leaving through back or home, false before a reload. The loading indicator
 * follows the retained state and shows while a retained task exists and has not finished.
 */
package com.velbero.podcast.addict.v2.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.UpdateStatus;
import com.velbero.podcast.addict.v2.activity.task.DialogAsyncTask;
import com.velbero.podcast.addict.v2.fragments.AbstractListFragment;
import com.velbero.podcast.addict.v2.fragments.ListDataListener;
import com.velbero.podcast.addict.v2.fragments.RegisteredPodcastListFragment;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.helpers.ScrollUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the podcasts loaded by a task, with a refresh and a language selection.
 */
public abstract class AbstractServerPodcastListActivity extends AbstractWorkerActivity implements ActivityCallbacks {

    private final List podcastsToUpdate = new ArrayList<>();
    /**
     * Receives the update-failure and settings broadcasts listed in getIntentFilters.
     */
    private final BroadcastReceiver updateReceiver = new ServerEventReceiver(this);
    private List intentFilters = null;

    @Override
    protected List getIntentFilters() {
        // Built once and cached, so later calls return the same list.
        if (intentFilters == null) {
            intentFilters = new ArrayList<>();
            intentFilters.add(new IntentFilter("com.bambuna.podcastaddict.service.PodcastAddictService.UPDATE_FAILURE_INTENT"));
            intentFilters.add(new IntentFilter("com.bambuna.podcastaddict.service.PodcastAddictService.SETTINGS_UPDATE_INTENT"));
        }
        return intentFilters;
    }

    @Override
    protected BroadcastReceiver getReceiver() {
        return updateReceiver;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 11:
                if (resultCode == Activity.RESULT_OK)
                    onPodcastsChanged();
                break;
        }
    }

    protected void onPodcastsChanged() {
        reloadPodcasts();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_podcast_list);
        initPlayerController();
        // Retained state is restored before onUpdate, so the loading indicator reflects a
        // task that is still running. Auto refresh happens only when the subclass asks for it.
        podcastsToUpdate.addAll(dataManager.getPodcastIdsByUpdateStatus(UpdateStatus.TO_BE_UPDATED, false));
        restoreRetainedState();
        onUpdate();

        if (shouldAutoRefresh())
            reloadPodcasts();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.server_podcasts_option_menu, menu);
        return true;
    }

    @Override
    protected void initPlayerController() {
        super.initPlayerController();
        // The fragment comes from the inflated layout, so this must follow setContentView; it is
        // retained across configuration changes and becomes the controller.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.podcast_list_fragment);
        f.setRetainInstance(true);
        setPlayerController((ListDataListener) f);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                // Passes the checked podcasts with false before loading the list again.
                setAllChecked(false);
                reloadPodcasts();
                break;
            case R.id.language:
                ActivityHelper.openLanguageSelection(AbstractServerPodcastListActivity.this);
                break;
            default:
                super.onOptionsItemSelected(item);
        }
        return true;
    }

    protected void reloadPodcasts() {
        if (controller instanceof RegisteredPodcastListFragment) {
            ((RegisteredPodcastListFragment) controller).clearList();
        }
        scrollToTop();
        // The task comes from createPodcastAdapter and runs with no confirmation texts.
        showConfirmDialog(createPodcastAdapter(), null, null, null, false);
    }


    /**
     * Creates the task that loads the podcast list
     */
    protected abstract DialogAsyncTask createPodcastAdapter();

    protected abstract boolean shouldAutoRefresh();

    @Override
    public void refreshData() {

    }

    @Override
    public Cursor getEpisodeCursor() {
        Cursor cursor = queryPodcasts();
        if (null != controller)
            controller.setCurrentThreadPriority(cursor.getCount());
        return cursor;
    }

    protected abstract Cursor queryPodcasts();

    @Override
    public void initPlayerBar() {
    }

    @Override
    public boolean isPlayerShown() {
        return false;
    }

    @Override
    protected void hideDialogs(int requestCode) {

    }

    @Override
    protected void updateUi() {

    }

    @Override
    protected void updateAll(long podcastId) {

    }

    @Override
    protected void refreshViews() {

    }

    public void setAllChecked(boolean isChecked) {
        if (null != controller) {
            RegisteredPodcastListFragment f = (RegisteredPodcastListFragment) controller;
            // Hands the fragment's currently checked podcasts and the flag to
            // PodcastHelper.exportPodcasts.
            PodcastHelper.exportPodcasts(this, f.getCheckedPodcasts(), isChecked);
        }
    }

    @Override
    public void onBackPressed() {
        // Restore podcast selection
        setAllChecked(true);
        super.onBackPressed();
    }

    @Override
    public void handleHomeItem(MenuItem item) {
        // Restore podcast selection
        setAllChecked(true);
        super.handleHomeItem(item);
    }

    @Override
    public void onRefresh() {
        // A reload starts only when no task is retained or the retained one has finished; a
        // refresh during a running load is ignored.
        boolean finished = (retainedState == null) || retainedState.isFinished();
        if (finished) {
            // Clean up
            setAllChecked(false);
            // Reload list
            reloadPodcasts();
            updateLoadingState();
        }
    }

    protected void scrollToTop() {
        if (controller instanceof AbstractListFragment) {
            AbstractListFragment f = (AbstractListFragment) controller;
            ScrollUtils.scrollToTop(f.getListView());
        }
    }

    @Override
    public void refreshList() {

    }

    private void updateLoadingState() {
        if (controller instanceof RegisteredPodcastListFragment) {
            // Example: no retained state gives false, an unfinished retained task gives true, a
            // finished one gives false.
            boolean loading = (retainedState != null) && !retainedState.isFinished();
            RegisteredPodcastListFragment f = (RegisteredPodcastListFragment) controller;
            f.setRefreshing(loading);
        }
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        updateLoadingState();
    }
}
