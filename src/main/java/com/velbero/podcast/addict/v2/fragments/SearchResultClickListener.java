/*
 * Shows the title and description of a clicked search result through the fragment's
 * showDescription. It reads the result from the ElapsedTimeHolder stored as the row view's tag.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

import com.velbero.podcast.addict.v2.adapter.ElapsedTimeHolder;

class SearchResultClickListener implements AdapterView.OnItemClickListener {
    SearchResultClickListener(PodcastSearchFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Holds the fragment whose showDescription is called on each click.
     */
    final PodcastSearchFragment fragment;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onItemClick(AdapterView adapterView, View v, int position, long id) {
        // Display the description if available
        ElapsedTimeHolder holder = (ElapsedTimeHolder) v.getTag();
        // Rows with no holder tag and results already subscribed to are ignored.
        if (holder != null && !holder.item.isSubscribed()) {
            fragment.showDescription(holder.item.getTitle(), holder.item.getDescription());
        }
    }
}
