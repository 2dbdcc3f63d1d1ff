/*
 * Callbacks announcing when a refresh starts and when it finishes.
 */
package com.velbero.podcast.addict.v2.activity;

public interface ProgressListener {
    void onRefreshFinished();

    void onRefreshStarted();
}
