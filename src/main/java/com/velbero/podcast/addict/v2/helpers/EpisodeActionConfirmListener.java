/*
 * Confirm-button handler that dismisses the dialog and deletes one episode through ActivityHelper,
 * passing deleteFile through unchanged.
 */
package com.velbero.podcast.addict.v2.helpers;

import android.content.DialogInterface;
import android.widget.Toast;

import com.velbero.podcast.addict.v2.activity.AbstractWorkerActivity;
import com.velbero.podcast.addict.v2.model.Episode;

import java.util.Collections;

class EpisodeActionConfirmListener implements android.content.DialogInterface.OnClickListener {
    private final boolean showToast;
    private final boolean deleteFile;
    private final AbstractWorkerActivity activity;
    private final Episode episode;

    EpisodeActionConfirmListener(AbstractWorkerActivity activity, Episode episode, boolean deleteFile, boolean showToast) {
        this.activity = activity;
        this.episode = episode;
        this.deleteFile = deleteFile;
        this.showToast = showToast;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The episode is wrapped in a one-element list so the batch delete method can handle it.
        ActivityHelper.deleteEpisodes(activity, Collections.singletonList(episode), false, true, deleteFile);
        // Despite its name, showToast here only decides whether the episode's saved playback
        // position is reset to 0 after the deletion.
        if (showToast) {
            EpisodeHelper.updateEpisodePosition(episode.getKey(), 0);
        }
    }
}
