/*
 * Opens the suggestion drop-down of the clicked tag field on each click; the clicked view must be
 * a CustomAutoCompleteTextView, or the cast fails.
 */
package com.velbero.podcast.addict.v2.activity;

import android.view.View;

import com.velbero.podcast.addict.v2.view.CustomAutoCompleteTextView;

class TagDropDownClickListener implements View.OnClickListener {
    final PodcastTagsActivity activity;

    TagDropDownClickListener(PodcastTagsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ((CustomAutoCompleteTextView) v).showDropDown();
    }
}
