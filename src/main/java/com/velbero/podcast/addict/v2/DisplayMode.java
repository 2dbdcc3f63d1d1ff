package com.velbero.podcast.addict.v2;

/**
 * List display modes, cycled LIST, GRID, LARGE_GRID. Stored either as a string ordinal or by name.
 */
public enum DisplayMode {

    LIST,
    GRID,
    LARGE_GRID
}
