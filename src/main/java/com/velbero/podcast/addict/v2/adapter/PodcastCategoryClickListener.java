/*
 * Handles clicks on registered podcast thumbnails. Ids are read from the worker activity's episode
 * cursor at click time, and the description screen opens at the clicked podcast's index; unlike
 * the discover listener, nothing is exported first.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.content.Context;
import android.view.View;

import com.velbero.podcast.addict.v2.database.CursorMapper;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.util.MiscUtils;

import java.util.List;

class PodcastCategoryClickListener implements View.OnClickListener {

    final RegisteredPodcastAdapter adapter;
    private final long podcastId;

    PodcastCategoryClickListener(RegisteredPodcastAdapter adapter, long id) {
        this.adapter = adapter;
        this.podcastId = id;
    }

    public void onClick(View v) {
        List episodeIds = CursorMapper.readIds(adapter.workerActivity.getEpisodeCursor());
        int index = MiscUtils.indexOfItem(episodeIds, Long.valueOf(podcastId));
        ActivityHelper.openPodcastDescription((Context) adapter.workerActivity, episodeIds, index);
    }
}
