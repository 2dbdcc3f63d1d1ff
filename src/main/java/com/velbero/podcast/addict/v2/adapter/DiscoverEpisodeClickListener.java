/*
 * Handles clicks on discover thumbnails. It first exports the fragment's checked podcasts, then
 * reads ids from the discover cursor and opens the description screen at the clicked podcast's
 * index in that list.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.content.Context;
import android.view.View;

import com.velbero.podcast.addict.v2.database.CursorMapper;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.util.MiscUtils;

import java.util.List;

class DiscoverEpisodeClickListener implements View.OnClickListener {

    final DiscoverEpisodeListAdapter adapter;
    /**
     * Id of the row this listener was bound to, boxed to Long when searched for among the cursor
     * ids.
     */
    private final long podcastId;

    DiscoverEpisodeClickListener(DiscoverEpisodeListAdapter adapter, long id) {
        this.adapter = adapter;
        this.podcastId = id;
    }

    /**
     * The discovered podcasts are updated before the ids are read. The ids come from the cursor
     * that getDiscoverCursor returns at click time.
     */
    public void onClick(View v) {
        PodcastHelper.exportPodcasts(adapter.workerActivity, adapter.fragment.getCheckedPodcasts(), false);
        List episodeIds = CursorMapper.readIds(adapter.fragment.getDiscoverCursor());
        int index = MiscUtils.indexOfItem(episodeIds, Long.valueOf(podcastId));
        ActivityHelper.openPodcastDescription((Context) adapter.workerActivity, episodeIds, index);
    }
}
