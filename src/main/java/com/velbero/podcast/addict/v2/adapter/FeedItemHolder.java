package com.velbero.podcast.addict.v2.adapter;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbero.podcast.addict.v2.model.FeedItem;

/**
 * Row holder of PodcastListAdapter: the bound item and its position, and the views that
 * findHolderViews looks up. Subclasses add the views of their own rows.
 */
public class FeedItemHolder {

    public FeedItem item;
    public int position;

    public ImageView thumbnail;
    public TextView placeholder;
    public ImageView typeIcon;
    public TextView category;
    public TextView podcastName;
    public TextView description;
    public TextView feedUrl;
    public CheckBox checkBox;
    public Button subscribeButton;
}
