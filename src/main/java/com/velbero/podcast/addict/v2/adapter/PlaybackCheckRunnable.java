/*
 * Posted by the adapter's check handler; each run performs one download progress tick, and that
 * tick decides whether to repost.
 */
package com.velbero.podcast.addict.v2.adapter;

class PlaybackCheckRunnable implements Runnable {
    final AbstractEpisodeAdapter adapter;

    PlaybackCheckRunnable(AbstractEpisodeAdapter adapter) {
        this.adapter = adapter;
    }

    public void run() {
        adapter.checkPlaybackState();
    }
}
