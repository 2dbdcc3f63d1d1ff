package com.velbero.podcast.addict.v2.helpers;

import android.text.TextUtils;

/**
 * Joins display texts on one line
 */
public class TextJoiner {

    private static final String SEPARATOR = " • ";

    /**
     * Joins both texts with a separator. An empty or null part is left out together with its
     * separator, so join("Name", "") gives "Name". Never returns null.
     */
    public static String join(String first, String second) {
        if (TextUtils.isEmpty(first)) {
            return second == null ? "" : second;
        }
        if (TextUtils.isEmpty(second)) {
            return first;
        }
        return first + SEPARATOR + second;
    }
}
