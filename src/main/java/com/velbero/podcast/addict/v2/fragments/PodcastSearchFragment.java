/*
 * Lists podcast search results held in the superclass's podcasts list. createAdapter supplies an
 * ElapsedTimeAdapter over that same list. onActivityCreated adds a click listener once the
 * superclass has set up the list view. setResults refills the list in place and redraws it.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.os.Bundle;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.adapter.ElapsedTimeAdapter;
import com.velbero.podcast.addict.v2.adapter.PodcastListAdapter;

import java.util.List;

/**
 * Displays a list of podcast search results.
 */
public class PodcastSearchFragment extends PodcastSearchResultFragment {

    @Override
    protected PodcastListAdapter createAdapter() {
        return initListView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Set after super so listView already exists.
        listView.setOnItemClickListener(new SearchResultClickListener(this));
    }


    @Override
    public void setCurrentThreadPriority(int priority) {
        // Nothing to do
    }

    @Override
    public void clearCursor() {
        // Do nothing
    }

    protected ElapsedTimeAdapter initListView() {
        // The adapter wraps the shared podcasts list, so setResults edits it in place.
        return new ElapsedTimeAdapter(getActivity(), R.layout.podcast_search_result_row, podcasts);
    }

    /**
     * Forces the result list to be redrawn
     */
    public void setResults(List results) {
        // Clearing and refilling keeps the list instance the adapter holds; null results leave it
        // empty.
        podcasts.clear();
        if (results != null) {
            podcasts.addAll(results);
        }
        // Fast scroll above 50 results: 51 turns it on, 50 turns it off.
        listView.setFastScrollEnabled(podcasts.size() > 50);
        ((ElapsedTimeAdapter) adapter).notifyDataSetChanged();
    }

}
