package com.velbero.podcast.addict.v2.activity;

class TeamPodcastSearchCloseListener
        implements android.support.v7.widget.n {

    final TeamPodcastListActivity activity;


    TeamPodcastSearchCloseListener(TeamPodcastListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean a() {
        activity.searchQuery = null;
        return false;
    }
}
