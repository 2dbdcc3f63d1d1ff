/*
 * Handles a row's settings button by starting PodcastsByTagActivity for the tag the row shows,
 * putting that tag's getId() value under the extra key tagId.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.content.Intent;
import android.view.View;

import com.velbero.podcast.addict.v2.activity.PodcastsByTagActivity;

class TagSettingsClickListener implements View.OnClickListener {
    final TagAdapter adapter;
    private final TagViewHolder viewHolder;

    TagSettingsClickListener(TagAdapter adapter, TagViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.context, PodcastsByTagActivity.class);
        intent.putExtra("tagId", viewHolder.tag.getId());
        adapter.context.startActivity(intent);
    }
}
