package com.velbero.podcast.addict.v2.activity;

/**
 * Playback states of a cast device, tracked by the player activity.
 */
public enum CastPlaybackState {
    PLAYING,
    PAUSED,
    BUFFERING,
    IDLE
}
