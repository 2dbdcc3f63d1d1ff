/*
 * Clears the team list search: the stored query is dropped, the search box is emptied, and the
 * list is reloaded without a filter.
 */
package com.velbero.podcast.addict.v2.activity;

import android.view.View;

class ClearSearchListener
        implements View.OnClickListener {

    final TeamListActivity activity;


    ClearSearchListener(TeamListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.searchQuery = null;
        if (activity.searchView != null) {
            // Passing false only changes the text and does not submit it, so no search runs for
            // the empty string.
            activity.searchView.setQuery("", false);
        }
        activity.refreshList();
    }
}
