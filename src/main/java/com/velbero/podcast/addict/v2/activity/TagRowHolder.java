/*
 * Holds the tag, delete icon and text field of one tag row; TagsSaveClickListener reads the holder
 * back from each row view's tag to collect the entered text.
 */
package com.velbero.podcast.addict.v2.activity;

import android.widget.ImageView;

import com.velbero.podcast.addict.v2.model.Tag;
import com.velbero.podcast.addict.v2.view.CustomAutoCompleteTextView;

class TagRowHolder {
    Tag tag;
    ImageView deleteIcon;
    CustomAutoCompleteTextView tagInput;
    final PodcastTagsActivity activity;

    TagRowHolder(PodcastTagsActivity activity) {
        this.activity = activity;
    }
}
