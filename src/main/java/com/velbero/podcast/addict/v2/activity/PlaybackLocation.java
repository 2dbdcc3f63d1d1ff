package com.velbero.podcast.addict.v2.activity;

/**
 * Whether playback runs on this device or on a remote cast receiver.
 */
public enum PlaybackLocation {
    LOCAL,
    REMOTE
}
