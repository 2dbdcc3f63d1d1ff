/*
 * Runnable that calls the fragment's progressTick each time it runs, and keeps a reference to that
 * fragment.
 */
package com.velbero.podcast.addict.v2.fragments;

class PlayerBarUpdater implements Runnable {
    final PlayerBarFragment playerBarFragment;

    PlayerBarUpdater(PlayerBarFragment fragment) {
        this.playerBarFragment = fragment;
    }

    @Override
    public void run() {
        playerBarFragment.progressTick();
    }
}
