/*
 * Clears the team podcast search: the query and search box are emptied, the registered-podcast
 * filter is reset when that fragment is the controller, and the list is reloaded.
 */
package com.velbero.podcast.addict.v2.activity;

import android.view.View;

import com.velbero.podcast.addict.v2.fragments.RegisteredPodcastListFragment;

class TeamPodcastClearListener
        implements View.OnClickListener {

    final TeamPodcastListActivity activity;


    TeamPodcastClearListener(TeamPodcastListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.searchQuery = null;
        if (activity.searchView != null) {
            activity.searchView.setQuery("", false);
        }
        if (activity.controller instanceof RegisteredPodcastListFragment) {
            ((RegisteredPodcastListFragment) activity.controller).filterPodcasts(activity.searchQuery);
        }
        activity.refreshList();
    }
}
