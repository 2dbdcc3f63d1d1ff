/*
 * Spinner adapter that shows each Podcast item by the title from PodcastHelper.getPodcastTitle, in
 * both the closed view and the dropdown. Both paths share getRowView, which inflates a layout on
 * first use and keeps a TitleViewHolder in the view's tag so recycled views skip the lookup.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.model.Podcast;

import java.util.List;

/**
 * Spinner adapter listing podcasts by display name
 */
public class EpisodeSpinnerAdapter extends ArrayAdapter {
    private final LayoutInflater inflater;
    private final int layoutResId;


    public EpisodeSpinnerAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
        layoutResId = resource;
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The dropdown always uses the platform dropdown layout, while getView uses the resource
        // given to the constructor; both layouts need a text1 TextView.
        return getRowView(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRowView(layoutResId, position, convertView, parent);
    }

    public View getRowView(int resource, int position, View convertView, ViewGroup parent) {
        TitleViewHolder holder = null;
        Podcast podcast = (Podcast) getItem(position);

        if (convertView == null) {
            convertView = inflater.inflate(resource, parent, false);
            if (convertView != null) {
                holder = new TitleViewHolder();
                holder.titleView = (TextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(holder);
            }
        } else {  // reuse existing holder
            // A recycled view is assumed to have been made by this method, so its tag holds a
            // TitleViewHolder.
            holder = (TitleViewHolder) convertView.getTag();
        }

        holder.titleView.setText(PodcastHelper.getPodcastTitle(podcast));

        return convertView;
    }
}
