/*
 * Single callback asking the implementer to refresh what it shows.
 */
package com.velbero.podcast.addict.v2.activity;

public interface UpdateListener {
    public void onUpdate();
}
