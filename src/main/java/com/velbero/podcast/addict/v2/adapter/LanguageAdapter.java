/*
 * Shows one row per language string, with its checkbox ticked when the application's language-code
 * map contains that string. A row is inflated once and gets a LanguageHolder stored as its tag.
 * Recycled rows take the holder back from the tag, so views are looked up only once per row.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;

import java.util.List;

public class LanguageAdapter extends ArrayAdapter {
    private final int layoutResource;
    private final LayoutInflater inflater;
    private final PodcastAddictApplication application;

    public LanguageAdapter(Context context, int layoutResource, List elementData) {
        super(context, layoutResource, elementData);
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutResource = layoutResource;
        application = PodcastAddictApplication.getInstance();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LanguageHolder holder;
        // If inflation yields null, no holder is made, and null is returned with nothing bound.
        if (view == null) {
            view = inflater.inflate(layoutResource, viewGroup, false);
            if (view != null) {
                holder = new LanguageHolder();
                holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
                holder.languageText = (TextView) view.findViewById(R.id.language);
                view.setTag(holder);
            } else {
                holder = null;
            }
        } else {
            holder = (LanguageHolder) view.getTag();
        }

        if (holder != null) {
            holder.language = (String) getItem(i);
            // The map is fetched on every bind, so a changed selection shows up when the list
            // redraws.
            holder.checkBox.setChecked(application.getLanguageCodes(true).containsKey(holder.language));
            holder.languageText.setText(holder.language);
        }

        return view;
    }
}
