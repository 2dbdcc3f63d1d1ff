/*
 * Plain holder for one row's icon, title view and FileBrowserItem reference; it has no behavior.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.velbero.podcast.addict.v2.activity.FileBrowserItem;

/**
 * File Explorer Item Holder
 */
public class ItemHolder {

    public ImageView icon;
    public TextView title;
    public FileBrowserItem activityRef;
}
