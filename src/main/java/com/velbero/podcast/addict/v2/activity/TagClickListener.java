/*
 * Selects the tag of a tapped list row on the tags activity.
 */
package com.velbero.podcast.addict.v2.activity;

import android.view.View;
import android.widget.AdapterView;

import com.velbero.podcast.addict.v2.adapter.TagViewHolder;

class TagClickListener
        implements AdapterView.OnItemClickListener {

    final TagsActivity activity;


    TagClickListener(TagsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // Each row view must carry a TagViewHolder as its tag, since the holder is used without a
        // null check.
        TagViewHolder holder = (TagViewHolder) view.getTag();
        activity.selectTag(holder.tag.getId());
    }
}
