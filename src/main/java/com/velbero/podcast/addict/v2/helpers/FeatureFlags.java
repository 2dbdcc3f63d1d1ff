/*
 * Hard-wired feature switch: isEnabled always returns false, so whatever it gates stays off.
 */
package com.velbero.podcast.addict.v2.helpers;

public class FeatureFlags {

    public static boolean isEnabled() {
        return false;
    }

}
