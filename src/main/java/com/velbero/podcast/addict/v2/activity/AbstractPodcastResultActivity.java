/*
 * Base activity showing feed search results as a multi-choice list and subscribing to the ones the
 * user checks. Subclasses build the adapter and load data through initData, and setResults
 * replaces the list content. onUpdate marks feeds whose URL is already subscribed as subscribed
 * and unchecked, and selectAll leaves those untouched. submitSelection gathers the checked, not
 * yet subscribed URLs into an AddNewPodcastFeedsTask; back and home leave the screen only when
 * nothing was submitted.
 */
package com.velbero.podcast.addict.v2.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

import com.velbero.podcast.addict.v2.BackBehavior;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.TaskCallback;
import com.velbero.podcast.addict.v2.activity.task.AddNewPodcastFeedsTask;
import com.velbero.podcast.addict.v2.adapter.PodcastListAdapter;
import com.velbero.podcast.addict.v2.model.FeedSearchItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class is responsible for presenting a list of feed cyclicItems which can be individually selected by the user.
 * The submission of the user selection is achieved by calling the method submitSelection when appropriate.
 * <p>
 * - Batch selection capabilities
 * - Submit selection on back button press and menu press
 */
public abstract class AbstractPodcastResultActivity extends AbstractWorkerActivity {

    protected ListView resultListView;
    protected final List results = new ArrayList<>();
    protected PodcastListAdapter resultAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opml_search_result);
        // Must run after setContentView and before the adapter is attached, because it is where
        // resultListView is found.
        initPlayerController();
        resultAdapter = createAdapter();
        resultListView.setAdapter(resultAdapter);
        resultListView.setItemsCanFocus(false);
        resultListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        resultListView.setOnItemClickListener(new PodcastResultClickListener(this));

        // Data is loaded only after the adapter is attached, so setResults can notify it.
        initData();

        restoreRetainedState();
    }

    protected abstract void initData();

    @Override
    protected void initPlayerController() {
        super.initPlayerController();
        resultListView = (ListView) findViewById(R.id.listView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_result_option_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.selectAll:
                selectAll(true);
                break;
            case R.id.unSelectAll:
                selectAll(false);
                break;
            case R.id.search:
                break;
            default:
                super.onOptionsItemSelected(item);
        }
        return true;
    }

    public void setResults(List resultList) {
        results.clear();
        // A null list leaves the results empty.
        if (resultList != null) {
            results.addAll(resultList);
        }
        // Fast scroll turns on only above 50 results: 51 enables it, 50 does not.
        resultListView.setFastScrollEnabled(results.size() > 50);
        resultAdapter.notifyDataSetChanged();
    }

    @Override
    public void onUpdate() {
        // Update the unchecked state of already registered feeds for example.
        Set podcastsIds = dataManager.getSubscribedFeedUrlSet();
        // Items are matched against the subscribed feed URL set; a match is unchecked and marked
        // subscribed so it cannot be submitted again.
        for (FeedSearchItem item : (List<FeedSearchItem>) results) {
            if (podcastsIds.contains(item.getFeedUrl())) {
                item.setChecked(false);
                item.setSubscribed(true);
            }
        }
        resultAdapter.notifyDataSetChanged();
    }

    private void selectAll(boolean checked) {
        if (!results.isEmpty()) {
            for (FeedSearchItem item : (List<FeedSearchItem>) results) {
                if (!item.isSubscribed()) // No add to already registered podcasts
                    item.setChecked(checked);
            }
            resultAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Submits the selection of the user to the task responsible to add the new selection to the data base
     */
    public int submitSelection(boolean forceCallback, TaskCallback callback) {
        // A set, so the same feed URL checked twice is submitted once.
        Set selectedCyclicItems = new HashSet<>(results.size());
        // Extract selected cyclicItems
        for (FeedSearchItem item : (List<FeedSearchItem>) results) {
            if (item.isChecked() && !item.isSubscribed())
                selectedCyclicItems.add(item.getFeedUrl());
        }
        if (!selectedCyclicItems.isEmpty()) {
            showConfirmDialog(new AddNewPodcastFeedsTask(selectedCyclicItems, true, canSelect(), forceCallback, callback), null, null, null, false);
        }
        // Example: three checked items, one already subscribed, give two URLs, a confirm dialog
        // and a return value of 2.
        return selectedCyclicItems.size();
    }

    protected abstract boolean canSelect();

    @Override
    public void onBackPressed() {
        // A non-zero count means a task was started, so the activity stays open; with nothing
        // selected back behaves normally.
        if (submitSelection(true, BackBehavior.BACK_BUTTON) == 0)
            super.onBackPressed();
    }

    @Override
    public void handleHomeItem(MenuItem item) {
        // Same rule for the home item, passing the menu-item behavior instead.
        if (submitSelection(true, BackBehavior.MENU_ITEM) == 0)
            super.handleHomeItem(item);
    }

    protected abstract PodcastListAdapter createAdapter();

    @Override
    public void onEpisodesLoaded(List items) {

    }

    @Override
    protected void hideDialogs(int dialog) {

    }

    @Override
    protected void updateAll(long podcastId) {

    }

    @Override
    protected void updateUi() {

    }

    @Override
    protected void refreshViews() {

    }


    @Override
    public void onDestroy() {
        // Help the GC and avoid leaks
        if (resultAdapter != null) {
            resultAdapter.clear();
            resultAdapter = null;
        }
        super.onDestroy();
    }
}
