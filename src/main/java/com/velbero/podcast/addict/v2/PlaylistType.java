package com.velbero.podcast.addict.v2;

/**
 * Kind of ordered list. The "type" column of ordered_list, preferences and the "playlistType"
 * extras hold the ordinal.
 */
public enum PlaylistType {

    PLAYLIST,
    PLAYLIST_AUDIO,
    PLAYLIST_VIDEO,
    TOP_AUDIO_PODCASTS,
    TOP_VIDEO_PODCASTS,
    NEW_PODCASTS,
    TRENDING_PODCASTS,
    PODCASTS_SUGGESTIONS
}
