/*
 * Clears the stored query when the team podcast search view is closed.
 */
package com.velbero.podcast.addict.v2.activity;

class TeamPodcastSearchCloseListener
        implements android.support.v7.widget.SearchView.OnCloseListener {

    final TeamPodcastListActivity activity;


    TeamPodcastSearchCloseListener(TeamPodcastListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onClose() {
        activity.searchQuery = null;
        // Returning false lets the SearchView carry out its default close behaviour.
        return false;
    }
}
