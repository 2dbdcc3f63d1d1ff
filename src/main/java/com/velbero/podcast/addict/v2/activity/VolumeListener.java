/*
 * Callback receiving a new volume level as a float.
 */
package com.velbero.podcast.addict.v2.activity;

public interface VolumeListener {
    void onVolumeChanged(float f);
}
