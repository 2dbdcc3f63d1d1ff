/*
 * Forwards a tapped row's position to NewPodcastsActivity.performAction; the view and row id are
 * ignored.
 */
package com.velbero.podcast.addict.v2.activity;

import android.view.View;
import android.widget.AdapterView;

class NewPodcastItemClickListener implements AdapterView.OnItemClickListener {
    final NewPodcastsActivity activity;

    NewPodcastItemClickListener(NewPodcastsActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id) {
        this.activity.performAction(pos);
    }
}
