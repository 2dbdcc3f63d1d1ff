package com.velbero.podcast.addict.v2;

/**
 * Screens reachable from the navigation menu. The ordinal travels in the "menuItem" intent extra.
 */
public enum Destination {

    PODCASTS,
    PLAYER,
    PLAYLIST,
    DOWNLOAD_MANAGER,
    TRASH,
    LASTEST_EPISODES,
    DOWNLOADED_EPISODES,
    FAVORITE_EPISODES,
    PLAYBACK_IN_PROGRESS_EPISODES,
    ALL_EPISODES,
    SEARCH_EPISODES,
    DONATE
}
