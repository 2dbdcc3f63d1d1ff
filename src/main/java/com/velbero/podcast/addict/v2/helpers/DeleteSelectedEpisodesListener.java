/*
 * Confirm-button handler for deleting a batch of episodes: it shows a toast with the episode
 * count, dismisses the dialog, cancels the episodes' downloads, marks each as not downloaded and
 * then deletes them through ActivityHelper.
 */
package com.velbero.podcast.addict.v2.helpers;

import android.content.DialogInterface;

import com.velbero.podcast.addict.v2.DownloadStatus;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.AbstractWorkerActivity;
import com.velbero.podcast.addict.v2.model.Episode;

import java.util.List;

class DeleteSelectedEpisodesListener implements DialogInterface.OnClickListener {
    private final AbstractWorkerActivity activity;
    /**
     * Raw list that onClick casts to Episode, so it must hold only Episode objects.
     */
    private final List episodes;

    DeleteSelectedEpisodesListener(final AbstractWorkerActivity activity, final List episodes) {
        this.activity = activity;
        this.episodes = episodes;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityHelper.showToast(activity, String.format(activity.getResources().getQuantityString(R.plurals.deletingSelectedEpisodes, episodes.size()), episodes.size()));
        dialog.dismiss();
        activity.cancelDownloads(ActivityHelper.extractPodcastIds(episodes));
        for (Episode episode : (List<Episode>) episodes) {
            episode.setDownloadStatus(DownloadStatus.NOT_DOWNLOADED);
        }
        // The statuses are reset on the Episode objects before deleteEpisodes receives the same
        // list.
        ActivityHelper.deleteEpisodes(activity, episodes, false, true, false);
    }
}
