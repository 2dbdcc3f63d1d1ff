/*
 * Opens the episode list of a podcast when its row in the podcast list is clicked. It reads the
 * row's stats from the fragment's adapter and takes the owning podcast's key. It also reads the
 * host activity's selected category id, then starts EpisodeListActivity with both as extras.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.velbero.podcast.addict.v2.activity.EpisodeListActivity;
import com.velbero.podcast.addict.v2.activity.PodcastListActivity;
import com.velbero.podcast.addict.v2.model.Podcast;

/**
* Listen for podcast clicks to open their episodes list.
*/
class PodcastItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Keeps the fragment so that each click reads the adapter and activity it has at that moment.
     */
    PodcastItemClickListener(PodcastListFragment fragment) {
        this.fragment = fragment;
    }

    final PodcastListFragment fragment;

    @Override
    public void onItemClick(AdapterView adapterView, View v, int position, long id) {
        // The clicked position indexes the fragment's adapter rows, so the adapter must already be
        // set by onActivityCreated.
        Podcast podcast = fragment.adapter.getEpisodeInfo(position).getOwner();
        Intent intent = new Intent(fragment.getActivity(), EpisodeListActivity.class);
        intent.putExtra("podcastId", podcast.getKey());

        // Pass the currently selected tag, -2 when there is none
        final Long podcastListTagId = ((PodcastListActivity) fragment.getActivity()).getSelectedCategoryId();
        intent.putExtra("tagId", podcastListTagId == null ? -2L : podcastListTagId);
        fragment.startActivity(intent);
    }
}
