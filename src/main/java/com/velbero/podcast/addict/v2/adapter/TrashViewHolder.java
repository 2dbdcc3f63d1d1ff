/*
 * View cache for a trash row, created once per view by TrashAdapter and stored as the view tag;
 * episode is replaced on every bind and read by TrashItemClickListener on thumbnail taps.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbero.podcast.addict.v2.model.Episode;

public class TrashViewHolder {
    ImageView thumbnail;
    TextView nameView;
    Episode episode;
    ImageView typeIcon;
    TextView placeHolder;
    TextView deletionTimeView;
    TextView sizeView;
    private CheckBox checkBox;

    public Episode getEpisode() {
        return episode;
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    public void setCheckBox(CheckBox checkBox) {
        this.checkBox = checkBox;
    }
}
