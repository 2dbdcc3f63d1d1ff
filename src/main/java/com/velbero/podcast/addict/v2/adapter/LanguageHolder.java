/*
 * Holds one language row's checkbox, its text view and the language string bound to it.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Language ArrayAdapter Item holder
 */
public class LanguageHolder {

    public CheckBox checkBox;
    public TextView languageText;
    public String language;
}
