/*
 * States reported by the player; the playlist adapter passes one to pick a play or pause icon.
 */
package com.velbero.podcast.addict.v2;

/**
 * Player status
 */
public enum PlayerState {

    ERROR, PREPARING, PAUSED, PLAYING, STOPPED, PREPARED, SEEKING, AWAITING_VIDEO_SURFACE, INITIALIZING, INITIALIZED
}
