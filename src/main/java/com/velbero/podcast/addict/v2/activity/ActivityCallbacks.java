/*
 * Callbacks a host screen offers: swipe-to-refresh, a searching flag and a list refresh.
 */
package com.velbero.podcast.addict.v2.activity;

public interface ActivityCallbacks extends android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {
    boolean isSearching();

    void refreshList();
}
