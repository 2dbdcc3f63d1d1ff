package com.velbero.podcast.addict.v2.helpers;

import android.graphics.Bitmap;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.f.bitmap.ImageType;

public class ArtworkLoader {

    /**
     * Loads the artwork bitmap of the episode with the given id, or returns null for -1.
     */
    public static Bitmap getArtworkBitmap(long episodeId, ImageType type) {
        if (episodeId != -1L) {
            Episode episode = PodcastAddictApplication.getInstance().getDatabase().getEpisodeById(episodeId);
            return getEpisodeArtwork(episode, null, type);
        }
        return null;
    }

    /**
     * Returns the episode's own artwork when available, otherwise the podcast artwork.
     */
    public static Bitmap getEpisodeArtwork(Episode episode, Podcast podcast, ImageType type) {
        Bitmap artwork = null;
        if (episode != null) {
            long coverId = episode.getCoverId();
            if (coverId != -1 && EpisodeHelper.showEpisodeArtwork(episode)) {
                artwork = PodcastAddictApplication.getInstance().getDataHolder().loadBitmap(coverId, null, type);
            }
            if (artwork == null) {
                if (podcast == null) {
                    podcast = PodcastAddictApplication.getInstance().getPodcast(episode.getPodcastId());
                }
                if (podcast != null) {
                    artwork = PodcastAddictApplication.getInstance().getDataHolder().loadBitmap(podcast.getThumbnailId(), null, type);
                }
            }
        }
        return artwork;
    }
}
