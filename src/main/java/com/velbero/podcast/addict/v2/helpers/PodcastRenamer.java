package com.velbero.podcast.addict.v2.helpers;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.model.Tag;

public class PodcastRenamer {

    public static void renamePodcast(long podcastId, String title) {

        Tag tag = PodcastAddictApplication.getInstance().getTag(podcastId);
        if (tag != null) {
            tag.setName(title);
            PodcastAddictApplication.getInstance().getDatabase().updateTag(tag);
        } else {
            // No existing entry: store the name as a tag
            PodcastAddictApplication.getInstance().getDatabase().getOrInsertTagId(title);
        }
    }
}
