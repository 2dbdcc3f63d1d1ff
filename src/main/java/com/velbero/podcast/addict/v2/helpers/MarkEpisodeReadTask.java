package com.velbero.podcast.addict.v2.helpers;

import android.content.Context;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.util.ThreadHelper;

/**
 * Runnable that marks one episode as read or unread. The seen flag (isSeen) is changed on
 * the episode and in the database; marking read also clears the new flag (isNew), as the
 * database does.
 */
class MarkEpisodeReadTask implements Runnable {
    private final Context context;
    private final Episode episode;
    /**
     * true marks read, false marks unread.
     */
    private final boolean read;
    /**
     * When true, listeners are told so the screens showing the episode refresh.
     */
    private final boolean syncUI;

    MarkEpisodeReadTask(Context context, Episode episode, boolean read, boolean syncUI) {
        this.context = context;
        this.episode = episode;
        this.read = read;
        this.syncUI = syncUI;
    }

    @Override
    public void run() {
        ThreadHelper.nameCurrentThread(this);
        if (episode != null) {
            episode.setSeen(read);
            if (read) {
                episode.setNew(false);
            }
            long updateCount = PodcastAddictApplication.getInstance().getDatabase().setEpisodeSeen(episode.getKey(), read);
            // Same rule as the bulk tasks: thumbnail cleanup is flagged only when an episode was
            // actually marked read and the delete-read-artwork preference is on.
            if (read && updateCount > 0 && AppPreferences.isDeleteReadEpisodesArtwork()) {
                AppPreferences.setNeedThumbnailCleanup(true);
            }
            if (syncUI) {
                EventBroadcaster.markEpisodeRead(context, episode.getKey());
            }
        }
    }
}
