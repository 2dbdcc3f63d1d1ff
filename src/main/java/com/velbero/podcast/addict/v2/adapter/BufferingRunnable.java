/*
 * Posted by PlaylistAdapter's buffering handler; each run calls bufferingTick, which repaints once
 * and then stops that timer.
 */
package com.velbero.podcast.addict.v2.adapter;

class BufferingRunnable implements Runnable {
    final PlaylistAdapter adapter;

    BufferingRunnable(PlaylistAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.bufferingTick();
    }
}
