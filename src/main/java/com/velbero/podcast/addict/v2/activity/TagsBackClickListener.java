/*
 * Handles a click on its view like the system back key by calling the activity's onBackPressed,
 * without saving any entered tags.
 */
package com.velbero.podcast.addict.v2.activity;

import android.view.View;

class TagsBackClickListener implements View.OnClickListener {
    final PodcastTagsActivity activity;

    TagsBackClickListener(PodcastTagsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
