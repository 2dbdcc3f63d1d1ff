package com.velbero.podcast.addict.v2;

/**
 * Automatic playlist mode of a podcast. Preferences store the ordinal as a string, DISABLED ("0")
 * by default, and the legacy "automatic enqueue" flag maps to DOWNLOADED_EPISODES_ONLY.
 */
public enum AutoDownloadMode {

    DISABLED,
    DOWNLOADED_EPISODES_ONLY,
    EVERY_EPISODES
}
