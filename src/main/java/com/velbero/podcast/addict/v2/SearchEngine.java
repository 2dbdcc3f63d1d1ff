package com.velbero.podcast.addict.v2;

/**
 * Engine used for podcast searches: the app's own directory service or iTunes.
 */
public enum SearchEngine {

    PODCAST_ADDICT,
    ITUNES
}
