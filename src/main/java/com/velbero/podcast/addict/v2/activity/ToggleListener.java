/*
 * Callback receiving the new on or off state after a toggle.
 */
package com.velbero.podcast.addict.v2.activity;

public interface ToggleListener {
    void onToggled(boolean z);
}
