/*
 * Opens the episode list of the holder's podcast: EpisodeListActivity gets the podcast key as
 * podcastId and -2 as tagId. Reachable only when subscribed, since the holder hides the button
 * otherwise.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.Intent;
import android.view.View;

class EpisodesClickListener implements View.OnClickListener {
    final PodcastDescriptionViewHolder holder;

    EpisodesClickListener(PodcastDescriptionViewHolder holder) {
        this.holder = holder;
    }

    public void onClick(View view) {
        Intent intent = new Intent(this.holder.activity, EpisodeListActivity.class);
        intent.putExtra("podcastId", this.holder.podcast.getKey());
        intent.putExtra("tagId", -2L);
        this.holder.activity.startActivity(intent);
    }
}
