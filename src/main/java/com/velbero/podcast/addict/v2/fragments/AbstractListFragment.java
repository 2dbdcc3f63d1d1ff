/*
 * Base list fragment that ties a subclass's cursor adapter to the host activity's episode cursor.
 * It tracks the host between attach and detach, and caches the ListView and application once the
 * activity is created. Each ListDataListener onDataChanged call goes through updateCursor, which
 * swaps in the activity's current cursor. On destroy the adapter's cursor is set to null, and the
 * subclass is asked to drop its adapter through getAdapter and releaseAdapter.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.ListView;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.activity.AbstractWorkerActivity;
import com.velbero.podcast.addict.v2.adapter.PodcastCursorAdapter;

/**
 * This class is an abstract ListFragment implementation with a few helper methods used in the 
 * Podcast Addict app
 */
public abstract class AbstractListFragment extends ListFragment implements ListDataListener {

    /**
     * Parent work activity
     */
    protected AbstractWorkerActivity workerActivity;
    
    /**
     * Application context
     */
    protected PodcastAddictApplication application = null;

    /**
     * List view
     */
    protected ListView listView = null;

    /**
     * Return the encapsulating activity object.
     */
    public AbstractWorkerActivity getWorkerActivity() {
        return workerActivity;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        workerActivity = (AbstractWorkerActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        workerActivity = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getListView only works once the content view exists, hence this is done here and not in
        // onAttach; listView is null before this point.
        listView = getListView();
        application = PodcastAddictApplication.getInstance();
    }
    
    @Override
    public void clearCursor() {
        // No-op when the subclass has no adapter or has already released it.
        if (getAdapter() != null){
            getAdapter().changeCursor(null);
            // After this, getAdapter is expected to return null, so a second call does nothing.
            releaseAdapter();
        }
    }

    @Override
    public void onDataChanged() {
        updateCursor();
    }
    
    protected void updateCursor() {
        // Skipped while detached because the cursor comes from the host activity.
        if (workerActivity != null){
            if (getAdapter() != null){
                getAdapter().changeCursor(workerActivity.getEpisodeCursor());
            }
        }
    }
    
    @Override
    public void onDestroy() {
        // Runs before super.onDestroy so the cursor is detached while the fragment is still in a
        // usable state.
        clearCursor();
        super.onDestroy();
    }

    protected abstract PodcastCursorAdapter getAdapter();
    protected abstract void releaseAdapter();
}
