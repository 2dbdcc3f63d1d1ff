/*
 * Shared base for fragments listing podcasts as a multi-choice list with pull-to-refresh. onAttach
 * requires the host to implement ActivityCallbacks, which serves both as the swipe listener and as
 * the trigger for the first refreshList call in onActivityCreated. Tapping a row toggles its
 * checked state in the ListView, the adapter and the row's check box. getCheckedPodcasts compares
 * the checked rows with the adapter's selected podcasts and calls the subclass's subscribe or
 * unsubscribe for each difference. Data change notifications first sync the swipe widget with the
 * pull-to-refresh preference, then clear the selection and swap the cursor.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.ActivityCallbacks;
import com.velbero.podcast.addict.v2.adapter.RegisteredPodcastAdapter;
import com.velbero.podcast.addict.v2.adapter.RegisteredPodcastViewHolder;
import com.velbero.podcast.addict.v2.adapter.PodcastCursorAdapter;
import com.velbero.podcast.addict.v2.database.CursorMapper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.util.SwipeRefreshHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is a helper class for all the list fragments displaying a list of podcasts
 *
 */
public abstract class AbstractPodcastListFragment extends AbstractListFragment {

    /**
     * Assigned by the subclass inside createAdapter; getAdapter and releaseAdapter read and clear
     * this field.
     */
    protected RegisteredPodcastAdapter adapter = null;
    private ActivityCallbacks refreshListener;
    private SwipeRefreshLayout swipeRefresh = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The parent's onAttach has already cast the host to AbstractWorkerActivity, so the
            // host must satisfy both types.
            refreshListener = (ActivityCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFeedRefreshListener");
        }
    }

    protected abstract RegisteredPodcastAdapter createAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.podcast_list_fragment, container, false);
    }

    /**
     * super.onDestroy runs clearCursor, which in this class also nulls adapter through
     * releaseAdapter.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.changeCursor(null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // createAdapter must set the adapter field as well as return it, because later code uses
        // the field and not getListAdapter.
        setListAdapter(createAdapter());
        // Multiple choice makes the ListView keep the checked positions that getCheckedPodcasts
        // reads.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // The swipe container comes from the layout inflated in onCreateView; getView is non-null
        // only after that.
        swipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container);
        swipeRefresh.setEnabled(AppPreferences.isPullToRefresh());
        swipeRefresh.setOnRefreshListener(refreshListener);
        SwipeRefreshHelper.applyRefreshColors(swipeRefresh);
        // Starts the first load through the host; the data then arrives through onDataChanged.
        refreshListener.refreshList();
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        // In multiple choice mode the ListView has already toggled the item by the time this
        // callback runs, so this is the new state.
        boolean checked = list.isItemChecked(position);
        adapter.setPositionChecked(position, checked);
        // Assumes every row view carries a RegisteredPodcastViewHolder as its tag.
        RegisteredPodcastViewHolder viewHolder = (RegisteredPodcastViewHolder) view.getTag();
        viewHolder.getCheckBox().setChecked(checked);
        view.setBackgroundColor(getActivity().getResources().getColor(checked ? R.color.selected_row : android.R.color.transparent));
    }

    @Override
    public void setCurrentThreadPriority(int priority) {
        // noop
    }

    /**
     * Clears both stores of selection: the adapter's selected podcasts and the ListView's checked
     * positions.
     */
    public void clearSelection() {
        if (adapter != null) {
            adapter.clearSelection();
        }
        if (listView != null) {
            listView.clearChoices();
        }
    }

    /**
     * Works out which subscriptions changed and applies them. Selected podcasts that are no longer
     * checked are unsubscribed, and checked podcasts that were not selected are subscribed. For
     * example, selected {A, B} and checked {B, C} unsubscribes A, subscribes C and returns [A, C].
     * Returns an empty list when the ListView is not set yet.
     */
    public List<Podcast> getCheckedPodcasts() {
        List<Podcast> changedPodcasts = new ArrayList<>();
        if (listView != null) {
            List<Podcast> checkedPodcasts = new ArrayList<>();
            SparseBooleanArray positions = listView.getCheckedItemPositions();
            if (positions != null) {
                for (int i = 0; i < positions.size(); i++) {
                    // The sparse array can hold positions whose value is false after being
                    // unchecked, so only true entries count.
                    if (positions.valueAt(i)) {
                        Cursor cursor = (Cursor) adapter.getItem(positions.keyAt(i));
                        if (cursor != null) {
                            // The first cursor column holds the podcast id; rows whose id has no
                            // podcast in the database are skipped.
                            long podcastId = CursorMapper.readFirstLong(cursor);
                            Podcast podcast = PodcastAddictApplication.getInstance().getDatabase().getPodcastById(podcastId);
                            if (podcast != null) {
                                checkedPodcasts.add(podcast);
                            }
                        }
                    }
                }
            }
            // Get the deletions
            for (Podcast podcast : adapter.getSelectedPodcasts()) {
                // contains relies on Podcast equality to match database copies against the
                // adapter's selected objects.
                if (!checkedPodcasts.contains(podcast)) {
                    unsubscribe(podcast);
                    changedPodcasts.add(podcast);
                }
            }
            // Get the additions
            for (Podcast podcast : checkedPodcasts) {
                if (!adapter.getSelectedPodcasts().contains(podcast)) {
                    subscribe(podcast);
                    changedPodcasts.add(podcast);
                }
            }
        }
        return changedPodcasts;
    }
    
    abstract protected void unsubscribe(Podcast podcast);

    @Override
    protected void updateCursor() {
        if (workerActivity != null){
            // The selection is cleared before the swap so checked state from the old rows is not
            // carried over to the new ones.
            adapter.clearSelection();
            adapter.changeCursor(workerActivity.getEpisodeCursor());
        }
    }

    @Override
    public void onDataChanged() {
        // Runs before the cursor swap so a change to the preference takes effect on the next data
        // notification.
        updateRefreshState();
        super.onDataChanged();
    }
    
    /**
     * Enable or not pull to refresh  
     */
    private void updateRefreshState() {
        if (swipeRefresh != null) {
            final boolean pullToRefresh = AppPreferences.isPullToRefresh();
            swipeRefresh.setEnabled(pullToRefresh);
            // Turning the preference off also stops any spinner that is showing, since the user
            // can no longer end it by pulling.
            if (!pullToRefresh) {
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    /**
     * Does nothing when pull-to-refresh is off. While refreshing, the swipe gesture is disabled so
     * a second pull cannot start while one is running.
     */
    public void setRefreshing(boolean refresh) {
        if (swipeRefresh != null && AppPreferences.isPullToRefresh()) {
            swipeRefresh.setRefreshing(refresh);
            swipeRefresh.setEnabled(!refresh);
        }
    }

    protected abstract void subscribe(Podcast podcast);

    @Override
    protected PodcastCursorAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected void releaseAdapter() {
        adapter = null;
    }
}
