package com.velbero.podcast.addict.v2.activity;

import android.widget.ImageView;

import com.velbero.podcast.addict.v2.model.Chapter2;
import com.velbero.podcast.addict.v2.view.CustomAutoCompleteTextView;

/**
 * Stored as the tag of each tag row view. The save listener reads tagInput from it to collect the
 * tag text.
 */
class TagRowHolder {
    Chapter2 tag;
    ImageView deleteIcon;
    CustomAutoCompleteTextView tagInput;
    final PodcastTagsActivity activity;

    TagRowHolder(PodcastTagsActivity activity) {
        this.activity = activity;
    }
}
