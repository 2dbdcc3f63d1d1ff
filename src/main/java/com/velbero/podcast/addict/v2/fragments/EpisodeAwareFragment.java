/*
 * Holds the podcast and episode a player screen shows and calls onItemChanged only when setItem
 * receives a different pair. Once its view exists, it registers itself through updateFragment when
 * the host is an AudioPlayerActivity.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.os.Bundle;
import android.view.View;

import com.velbero.podcast.addict.v2.activity.AudioPlayerActivity;
import com.velbero.podcast.addict.v2.helpers.ObjectUtils;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.Podcast;

/**
 * Base class for fragments "aware" of the current episode; subclasses are notified when it changes.
 */
public abstract class EpisodeAwareFragment extends AbstractFragment {

    protected Episode episode = null;
    protected Podcast playlist = null;

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof AudioPlayerActivity) {
            ((AudioPlayerActivity) getActivity()).updateFragment(this);
        }
    }

    public void setItem(Podcast playlist, Episode episode) {
        // Compared with ObjectUtils.areEqual before the fields are overwritten; the fields are
        // always replaced, so setting the same pair twice notifies only once.
        boolean episodeChanged = !ObjectUtils.areEqual(playlist,this.playlist) || !ObjectUtils.areEqual(episode,this.episode);
        this.playlist = playlist;
        this.episode = episode;

        if (episodeChanged) {
            onItemChanged();
        }
    }


    /**
     * Notify the subclasses that this episode has changed
     */
    public abstract void onItemChanged();
}
