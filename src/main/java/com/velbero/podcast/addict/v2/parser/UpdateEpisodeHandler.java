package com.velbero.podcast.addict.v2.parser;

import android.content.Context;
import android.text.TextUtils;

import com.velbero.podcast.addict.v2.parser.exception.XmlSchemaException;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.Podcast;

/**
 * Re-parses a feed to refresh one stored episode. Only the item whose GUID equals the stored
 * episode's GUID is accepted, and an empty GUID never matches. The parsed copy takes over the
 * stored key, resume position, download status, new, seen and favorite flags, rating and local
 * file name. It is then added to items, and XmlSchemaException is thrown so parsing stops at the
 * match.
 */
public class UpdateEpisodeHandler extends AbstractRssEpisodesHandler {
    private final Episode episode;

    public UpdateEpisodeHandler(final Context context, final Podcast podcast, final Episode episode) {
        super(context, podcast);
        this.episode = episode;
    }

    @Override
    protected boolean isGuidAccepted(final String guid) {
        // Only non-empty GUIDs can match, so a stored episode without a GUID is never updated.
        boolean accepted = !TextUtils.isEmpty(guid) && guid.equals(episode.getGuid());
        if (accepted) {
            ((Episode) currentItem).setGuid(guid);
        }
        return accepted;
    }

    @Override
    protected boolean saveEpisode(final Episode episode) throws XmlSchemaException {
        // The GUID is checked again here, so a mismatched or GUID-less episode is rejected with
        // false.
        if (episode == null || TextUtils.isEmpty(episode.getGuid()) ||
                !episode.getGuid().equals(this.episode.getGuid())) {
            return false;
        } else {
            // transfer extra data
            episode.setKey(this.episode.getKey());
            episode.setPositionToResume(this.episode.getPositionToResume());
            episode.setDownloadStatus(this.episode.getDownloadStatus());
            episode.setNew(this.episode.isNew());
            episode.setRating(this.episode.getRating());
            episode.setSeen(this.episode.isSeen());
            episode.setFavorite(this.episode.isFavorite());
            episode.setLocalFileName(this.episode.getLocalFileName());
            // The thrown exception ends the parse right after the match, and items then holds at
            // most this one episode.
            items.add(episode);
            throw new XmlSchemaException();
        }
    }
}
