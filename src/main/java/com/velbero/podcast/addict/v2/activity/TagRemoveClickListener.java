/*
 * Removes one tag row from the activity's tagContainer when clicked; the row removed is the view
 * given at construction, not the clicked view.
 */
package com.velbero.podcast.addict.v2.activity;

import android.view.View;

class TagRemoveClickListener implements View.OnClickListener {
    final PodcastTagsActivity activity;
    private final View tagView;

    TagRemoveClickListener(PodcastTagsActivity activity, View tagView) {
        this.activity = activity;
        this.tagView = tagView;
    }

    @Override
    public void onClick(View v) {
        activity.tagContainer.removeView(tagView);
    }
}
