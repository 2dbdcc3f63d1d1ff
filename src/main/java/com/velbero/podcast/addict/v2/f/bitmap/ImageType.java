/*
 * Image slots a request can target, used for building cache keys and looking up placeholders.
 */
package com.velbero.podcast.addict.v2.f.bitmap;

public enum ImageType {
    HIGH_RES(),
    EPISODE_DETAIL(),
    GRID_MODE_THUMBNAIL(),
    LIST_MODE_THUMBNAIL(),
    LOCKSCREEN_WIDGET(),
    WIDGET(),
    PLAYER_BAR(),
    NOTIFICATION()
}
