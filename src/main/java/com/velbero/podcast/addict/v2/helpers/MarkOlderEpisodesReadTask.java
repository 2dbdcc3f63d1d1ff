package com.velbero.podcast.addict.v2.helpers;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.util.ThreadHelper;

/**
 * Runnable that marks as read every unread episode of the same podcast published before the given
 * episode. The caller tells listeners and shows the count.
 */
class MarkOlderEpisodesReadTask implements Runnable {
    private final Episode episode;

    MarkOlderEpisodesReadTask(Episode episode) {
        this.episode = episode;
    }

    @Override
    public void run() {
        ThreadHelper.nameCurrentThread(this);
        if (episode != null) {
            int updateCount = PodcastAddictApplication.getInstance().getDatabase().markEpisodesSeenBefore(episode.getPodcastId(), episode.getPubDate());
            // Same rule as the bulk tasks: thumbnail cleanup is flagged only when episodes were
            // marked read and the delete-read-artwork preference is on.
            if (updateCount > 0 && AppPreferences.isDeleteReadEpisodesArtwork()) {
                AppPreferences.setNeedThumbnailCleanup(true);
            }
        }
    }
}
