/*
 * Clears the activity's search query and then calls onUpdate, in that order, so the list is
 * rebuilt with no search filter applied.
 */
package com.velbero.podcast.addict.v2.activity;

import android.view.View;

class ClearEpisodeListListener implements View.OnClickListener {

    final AbstractEpisodeListActivity activity;

    ClearEpisodeListListener(AbstractEpisodeListActivity activityF) {
        this.activity = activityF;
    }

    @Override
    public void onClick(View view) {
        activity.setSearchQuery(null);
        activity.onUpdate();
    }
}
