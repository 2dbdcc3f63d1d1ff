/*
 * Immutable value pairing a navigation Destination with its position and display title; all three
 * are fixed at construction and exposed only through getters.
 */
package com.velbero.podcast.addict.v2.adapter;

import com.velbero.podcast.addict.v2.Destination;

public class NavigationItem {
    private final Destination target;
    private final int position;
    private final String title;

    public NavigationItem(Destination target, int position, String title) {
        this.target = target;
        this.position = position;
        this.title = title;
    }

    public Destination getTarget() {
        return target;
    }

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
