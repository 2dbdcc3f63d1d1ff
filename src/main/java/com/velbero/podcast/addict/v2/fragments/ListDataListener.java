/*
 * Callbacks for list screens: data changed, episode count known, cursor release.
 */
package com.velbero.podcast.addict.v2.fragments;

public interface ListDataListener {
    public void onDataChanged();

    public void setCurrentThreadPriority(int episodesCount);

    public void clearCursor();
}
