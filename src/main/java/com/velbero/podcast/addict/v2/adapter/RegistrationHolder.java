/*
 * Row holder for RegistrationAdapter; it adds name and URL text views and a registration checkbox
 * to FeedItemHolder.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Registration ArrayAdapter Item holder
 */
public class RegistrationHolder extends FeedItemHolder {
    public TextView nameText;
    public TextView urlText;
    public CheckBox registrationCheckBox;
}
