/*
 * Gives a SwipeRefreshLayout the orange_logo and orange_light colour resources, alternating, and
 * ignores a null layout.
 */
package com.velbero.podcast.addict.v2.util;

import android.support.v4.widget.SwipeRefreshLayout;

import com.velbero.podcast.addict.v2.R;

public class SwipeRefreshHelper {
    public static void applyRefreshColors(SwipeRefreshLayout mSwipeContainer) {
        if (mSwipeContainer != null) {
            mSwipeContainer.setColorSchemeResources(R.color.orange_logo, R.color.orange_light, R.color.orange_logo, R.color.orange_light);
        }
    }
}
