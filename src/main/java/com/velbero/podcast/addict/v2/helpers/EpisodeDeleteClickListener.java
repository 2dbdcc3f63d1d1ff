/*
 * Confirm-button listener for a single episode: it closes the dialog, runs
 * ActivityHelper.processEpisodes on a one-element list holding the episode key, optionally resets
 * the saved position, then flips the episode's seen state in the background.
 */
package com.velbero.podcast.addict.v2.helpers;

import android.content.DialogInterface;

import com.velbero.podcast.addict.v2.activity.AbstractWorkerActivity;
import com.velbero.podcast.addict.v2.model.Episode;

import java.util.Collections;

/**
 * Dialog click listener processing a single episode once confirmed
 */
class EpisodeDeleteClickListener implements DialogInterface.OnClickListener {

    private final AbstractWorkerActivity activity;
    private final Episode episode;
    private final boolean deleteFiles;
    private final boolean refresh;

    EpisodeDeleteClickListener(AbstractWorkerActivity activity, Episode episode, boolean deleteFiles, boolean refresh) {
        this.activity = activity;
        this.episode = episode;
        this.deleteFiles = deleteFiles;
        this.refresh = refresh;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Collections.singletonList gives an immutable list, so processEpisodes must not add to or
        // remove from it.
        ActivityHelper.processEpisodes(activity, Collections.singletonList(episode.getKey()), deleteFiles);
        if (refresh) {
            EpisodeHelper.updateEpisodePosition(episode.getKey(), 0);
        }
        // !episode.isSeen() is read at click time, so a seen episode is marked unseen and an
        // unseen one seen.
        EpisodeHelper.markEpisodeReadAsync(activity, episode, !episode.isSeen(), true);
    }
}
