package com.velbero.podcast.addict.v2;

/**
 * Screen opened when the DashClock extension is clicked. Stored as a string ordinal.
 */
public enum DashclockAction {

    MAIN_SCREEN,
    PLAYLIST
}
