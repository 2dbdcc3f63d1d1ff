/*
 * Posted by PlaylistAdapter's progress handler; each run calls runProgressTick, which decides
 * whether to post this runnable again.
 */
package com.velbero.podcast.addict.v2.adapter;

class ProgressRunnable implements Runnable {
    final PlaylistAdapter adapter;

    ProgressRunnable(PlaylistAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.runProgressTick();
    }
}
