package com.velbero.podcast.addict.v2.activity;

/**
 * Passes search text to filterList; the third argument is true only when the query is submitted,
 * false while typing.
 */
class TeamSearchListener
        implements android.support.v7.widget.SearchView.OnQueryTextListener {

    final TeamListActivity activity;


    TeamSearchListener(TeamListActivity activity) {
        this.activity = activity;
    }

    // Query submitted: filter and collapse the search view
    @Override
    public boolean onQueryTextSubmit(String query) {
        TeamListActivity.filterList(activity, query, true);
        // Only a submit collapses the search view.
        activity.searchView.onActionViewCollapsed();
        return true;
    }

    // Query text changed: filter while typing
    @Override
    public boolean onQueryTextChange(String query) {
        TeamListActivity.filterList(activity, query, false);
        return true;
    }
}
