/*
 * Filters the team podcast list as the query is typed or submitted. A submit also collapses the
 * search view.
 */
package com.velbero.podcast.addict.v2.activity;

class TeamPodcastSearchListener
        implements android.support.v7.widget.SearchView.OnQueryTextListener {

    final TeamPodcastListActivity activity;


    TeamPodcastSearchListener(TeamPodcastListActivity activity) {
        this.activity = activity;
    }

    // Query submitted: filter and collapse the search view
    @Override
    public boolean onQueryTextSubmit(String query) {
        // The third argument is true only for a submitted query and false for typing.
        TeamPodcastListActivity.filterList(activity, query, true);
        activity.searchView.onActionViewCollapsed();
        // Returning true marks the event as handled, so the SearchView does not perform its
        // default submit action.
        return true;
    }

    // Query text changed: filter while typing
    @Override
    public boolean onQueryTextChange(String query) {
        TeamPodcastListActivity.filterList(activity, query, false);
        return true;
    }
}
