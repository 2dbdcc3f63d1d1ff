/*
 * Podcast list adapter that marks as checked the podcasts tied to one tag id.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.ListView;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.activity.AbstractWorkerActivity;
import com.velbero.podcast.addict.v2.model.Podcast;

import java.util.ArrayList;
import java.util.List;

public class PlaylistEpisodeAdapter extends RegisteredPodcastAdapter {
    final List episodeIds = new ArrayList<>();
    final long playlistId;

    public PlaylistEpisodeAdapter(AbstractWorkerActivity activity, Context context, ListView podcastListView, Cursor c, long playlistId) {
        super(activity, context, podcastListView, c);
        this.playlistId = playlistId;
        // The ids are loaded once here; later database changes are not seen by isPodcastChecked
        // until a new adapter is built.
        episodeIds.addAll(PodcastAddictApplication.getInstance().getDatabase().getPodcastIdsByTagId(this.playlistId));
    }

    @Override
    protected boolean isPodcastChecked(Podcast podcast) {
        // A null podcast is never checked; otherwise its key must be in the loaded id list.
        return podcast != null && episodeIds.contains(podcast.getKey());
    }
}
