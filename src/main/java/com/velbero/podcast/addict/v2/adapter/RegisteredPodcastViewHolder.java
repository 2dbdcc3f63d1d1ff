/*
 * Holds the views of one registered podcast row and the podcast bound to it;
 * RegisteredPodcastAdapter fills the package-visible fields in initHolder and bindView.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbero.podcast.addict.v2.model.Podcast;

public class RegisteredPodcastViewHolder {

    ImageView thumbnail;
    TextView placeholder;
    ImageView typeIcon;
    CheckBox registeredCheckBox;
    TextView name;
    TextView categories;
    TextView feed;
    Podcast podcast;

    public Podcast getPodcast() {
        return this.podcast;
    }

    public CheckBox getCheckBox(){
        return registeredCheckBox;
    }

}
