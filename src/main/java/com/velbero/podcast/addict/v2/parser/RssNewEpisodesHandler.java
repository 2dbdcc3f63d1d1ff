package com.velbero.podcast.addict.v2.parser;

import android.content.Context;
import android.util.Log;

import com.velbero.podcast.addict.v2.helpers.EpisodeHelper;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.util.TextHelper;

import java.util.Set;

/**
 * Collects episodes from a feed that are new to the podcast and pass its media filters. seenGuids
 * starts with the GUIDs stored for the podcast plus any supplied extras. Each accepted GUID is
 * added to it, so an item repeated within the same feed is skipped as well. setItemMedia hands the
 * grown set back to the caller.
 */
public class RssNewEpisodesHandler extends AbstractRssEpisodesHandler {

    private final Set seenGuids;

    public RssNewEpisodesHandler(final Context context, final Podcast podcast, final Set guids) {
        super(context, podcast);
        seenGuids = manager.getGuidsOfPodcast(podcast.getKey());
        // The extra GUIDs are optional; null adds nothing.
        if (guids != null) {
            seenGuids.addAll(guids);
        }
    }

    @Override
    protected boolean isGuidAccepted(final String guid) {
        boolean accepted = false;
        // Set.add returns false for a GUID already present, which rejects known episodes and
        // duplicates within the feed.
        if (seenGuids.add(guid)) {
            ((Episode) currentItem).setGuid(guid);
            accepted = true;
        }

        return accepted;
    }

    @Override
    protected boolean saveEpisode(final Episode episode) {
        boolean accept;
        // Audio is checked first, then video, and anything else is treated as text, each against
        // the podcast's own accept flag.
        if (EpisodeHelper.isAudio(episode)) {
            accept = podcast.isAcceptAudio();
        } else if (EpisodeHelper.isVideo(episode)) {
            accept = podcast.isAcceptVideo();
        } else {
            accept = podcast.isAcceptText();
        }
        if (accept) {
            // A filtered episode is only logged, but it still returns false to the caller.
            items.add((Episode) currentItem);
        } else {
            Log.d("RSSNewEpisodesHandler", "Filtering episode: " + TextHelper.nullToEmpty(episode.getTitle()));
        }
        return accept;
    }

    public Set setItemMedia() {
        return seenGuids;
    }
}
