/*
 * View cache for a TagAdapter row; tag and tagName are rewritten on every bind and read by the
 * button listeners.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.velbero.podcast.addict.v2.SpinnerEntry;

public class TagViewHolder {
    public TextView nameView;
    public ImageView deleteButton;
    public ImageView settingsButton;
    public String tagName;
    public SpinnerEntry tag;
}
