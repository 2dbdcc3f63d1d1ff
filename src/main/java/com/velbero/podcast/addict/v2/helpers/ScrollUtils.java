package com.velbero.podcast.addict.v2.helpers;

import android.widget.AbsListView;

/**
 * List scrolling helpers
 */
public class ScrollUtils {

    /**
     * Moves the list back to its first row. A null list is ignored.
     */
    public static void scrollToTop(AbsListView listView) {
        if (listView != null) {
            listView.setSelection(0);
        }
    }
}
