/*
 * Confirm-button handler that dismisses the dialog, cancels downloads for the given episodes and
 * marks each as not downloaded, without deleting anything.
 */
package com.velbero.podcast.addict.v2.helpers;

import android.content.DialogInterface;

import com.velbero.podcast.addict.v2.DownloadStatus;
import com.velbero.podcast.addict.v2.activity.AbstractWorkerActivity;
import com.velbero.podcast.addict.v2.model.Episode;

import java.util.List;

class ResetDownloadStatusListener implements DialogInterface.OnClickListener {
    private final AbstractWorkerActivity activity;
    /**
     * Raw list that onClick casts to Episode, so it must hold only Episode objects.
     */
    private final List episodes;

    ResetDownloadStatusListener(final AbstractWorkerActivity activity, final List episodes) {
        this.activity = activity;
        this.episodes = episodes;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Downloads are cancelled before the status is cleared, the same order used when deleting
        // selected episodes.
        activity.cancelDownloads(ActivityHelper.extractPodcastIds(episodes));
        for (Episode episode : (List<Episode>) episodes) {
            episode.setDownloadStatus(DownloadStatus.NOT_DOWNLOADED);
        }
    }
}
