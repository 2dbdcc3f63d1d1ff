package com.velbero.podcast.addict.v2;

/**
 * Media type of a podcast or an episode. The episodes' normalizedType column holds the ordinal and
 * defaults to 0, so UNINITIALIZED comes first. Podcast types and MIME markers use the names.
 */
public enum MediaType {

    UNINITIALIZED,
    NONE,
    AUDIO,
    VIDEO,
    YOUTUBE,
    VIMEO,
    DAILYMOTION,
    VIRTUAL
}
