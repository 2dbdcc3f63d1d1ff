/*
 * Clears the stored query when the team search view is closed, and lets default close handling
 * proceed.
 */
package com.velbero.podcast.addict.v2.activity;

class TeamSearchCloseListener
        implements android.support.v7.widget.SearchView.OnCloseListener {

    final TeamListActivity activity;


    TeamSearchCloseListener(TeamListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onClose() {
        activity.searchQuery = null;
        return false;
    }
}
