package com.velbero.podcast.addict.v2;

/**
 * Information shown by the DashClock extension. Stored as a string ordinal.
 */
public enum DashclockDisplay {

    PLAYLIST_DURATION,
    PLAYLIST_EPISODES_NUMBER,
    DOWNLOADED_EPISODES_NUMBER,
    TODAY_UNREAD_EPISODES_NUMBER,
    UNREAD_EPISODES_NUMBER
}
