/*
 * Lists the podcasts that carry one tag, whose id comes from the hosting PodcastsByTagActivity
 * when the fragment attaches. Here, subscribe and unsubscribe add or delete the podcast–tag
 * relation in the database rather than changing the podcast's own subscription.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.app.Activity;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.activity.PodcastsByTagActivity;
import com.velbero.podcast.addict.v2.adapter.PlaylistEpisodeAdapter;
import com.velbero.podcast.addict.v2.adapter.RegisteredPodcastAdapter;
import com.velbero.podcast.addict.v2.model.Podcast;

/**
 * Fragment that holds the list of all the podcasts having a given tag
 */
public class PodcastsByTagListFragment extends AbstractPodcastListFragment {

    /**
     * Stays -1 unless the fragment is attached to a PodcastsByTagActivity, and it is passed
     * unchanged to the adapter and the database calls.
     */
    private long podcastTagId = -1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof PodcastsByTagActivity) {
            podcastTagId = ((PodcastsByTagActivity) activity).getTagId();
        }
    }

    @Override
    protected RegisteredPodcastAdapter createAdapter() {
        // Reads podcastTagId, so the adapter gets the right tag only after onAttach has set it.
        adapter = new PlaylistEpisodeAdapter(getWorkerActivity(), getActivity(), listView, getWorkerActivity().getEpisodeCursor(), podcastTagId);
        return adapter;
    }

    @Override
    protected void subscribe(Podcast podcast) {
        if (podcast != null) {
            PodcastAddictApplication.getInstance().getDatabase().insertTagRelation(podcast.getKey(), podcastTagId);
        }
    }

    @Override
    protected void unsubscribe(Podcast podcast) {
        if (podcast != null) {
            PodcastAddictApplication.getInstance().getDatabase().deleteTagRelation(podcast.getKey(), podcastTagId);
        }
    }
}
