/*
 * Repeat setting with three values: NONE, ALL and ONE.
 */
package com.velbero.podcast.addict.v2;

public enum RepeatMode {

    NONE,
    ALL,
    ONE
}
