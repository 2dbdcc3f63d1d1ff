/*
 * Opens the podcast list screen for a tapped grid cell, passing the key from the cell's view
 * holder as the "teamId" extra. It relies on each cell view having a GridViewHolder tag.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.velbero.podcast.addict.v2.activity.TeamPodcastListActivity;
import com.velbero.podcast.addict.v2.adapter.GridViewHolder;

class TeamListItemClickListener implements AdapterView.OnItemClickListener {
    final TeamListGridViewFragment fragment;

    TeamListItemClickListener(TeamListGridViewFragment teamListGridViewFragment) {
        this.fragment = teamListGridViewFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        GridViewHolder holder = (GridViewHolder) v.getTag();
        Intent intent = new Intent(fragment.getActivity(), TeamPodcastListActivity.class);
        intent.putExtra("teamId", holder.getEpisode().getKey());
        fragment.startActivity(intent);
    }
}
