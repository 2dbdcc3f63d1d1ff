package com.velbero.podcast.addict.v2;

/**
 * Podcast update status. The update_status column holds the ordinal.
 */
public enum UpdateStatus {

    DONE,
    TO_BE_UPDATED
}
