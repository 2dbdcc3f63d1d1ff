/*
 * A search episode adapter for the discover screen. It differs only in the thumbnail click
 * handler, which uses this adapter's fragment and worker activity through
 * DiscoverEpisodeClickListener.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.ImageView;
import android.widget.ListView;

import com.velbero.podcast.addict.v2.activity.AbstractWorkerActivity;
import com.velbero.podcast.addict.v2.fragments.DiscoverPodcastListFragment;

public class DiscoverEpisodeListAdapter extends SearchEpisodeAdapter {

    final DiscoverPodcastListFragment fragment;

    public DiscoverEpisodeListAdapter(DiscoverPodcastListFragment fragment, AbstractWorkerActivity workerActivity, Context context, ListView listView, Cursor episodeCursor, boolean playlist) {
        super(workerActivity, context, listView, episodeCursor, playlist);
        this.fragment = fragment;
    }

    @Override
    protected void bindThumbnailClick(ImageView thumbnail, long episodeId) {
        if (thumbnail != null) {
            thumbnail.setOnClickListener(new DiscoverEpisodeClickListener(this, episodeId));
        }
    }
}
