/*
 * Posted by the adapter's progress handler; each run calls refreshProgress, which decides whether
 * to post again.
 */
package com.velbero.podcast.addict.v2.adapter;

class ProgressUpdateRunnable implements Runnable {
    final AbstractEpisodeAdapter adapter;

    ProgressUpdateRunnable(AbstractEpisodeAdapter adapter) {
        this.adapter = adapter;
    }

    public void run() {
        adapter.refreshProgress();
    }
}
