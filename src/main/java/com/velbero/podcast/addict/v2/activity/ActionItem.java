package com.velbero.podcast.addict.v2.activity;

/**
 * One action of the "new podcast" grid: its menu id, title string and icon drawable resources.
 */
public class ActionItem {

    private final int id;
    private final int titleResId;
    private final int iconResId;

    public ActionItem(int id, int titleResId, int iconResId) {
        this.id = id;
        this.titleResId = titleResId;
        this.iconResId = iconResId;
    }

    public int getId() {
        return id;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getIconResId() {
        return iconResId;
    }
}
