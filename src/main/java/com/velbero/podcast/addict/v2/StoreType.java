package com.velbero.podcast.addict.v2;

/**
 * Distribution channel of the build.
 */
public enum StoreType {

    GOOGLE_PLAY_STORE,
    AMAZON,
    MOBIROO,
    CHROMEOS
}
