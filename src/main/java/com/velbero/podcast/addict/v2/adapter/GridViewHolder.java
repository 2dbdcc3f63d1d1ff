/*
 * Per-row view cache that TeamGridAdapter stores as the view tag; its episode field receives each
 * row's mapped team.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.velbero.podcast.addict.v2.model.MediaFile;

public class GridViewHolder {
    ImageView thumbnail;
    TextView nameView;
    MediaFile episode;
    TextView placeHolder;

    public MediaFile getEpisode() {
        return episode;
    }
}
