package com.velbero.podcast.addict.v2;

/**
 * Action run on a headset double click. The preference stores the ordinal as a string, "0" by
 * default.
 */
public enum ButtonAction {

    NOTHING,
    SKIP_BACKWARD,
    SKIP_FORWARD,
    NEXT_EPISODE,
    PREVIOUS_EPISODE,
    UPDATE_PODCASTS
}
