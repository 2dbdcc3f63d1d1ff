/*
 * List adapter for feed search results. The base PodcastListAdapter calls createViewHolder for a
 * new row and bindItem for each item; here both work with a RegistrationHolder showing the title,
 * the feed URL and a checkbox. bindItem casts every item to FeedSearchItem, so the list must
 * contain only that type.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.model.FeedItem;
import com.velbero.podcast.addict.v2.model.FeedSearchItem;

import java.util.List;

public class RegistrationAdapter extends PodcastListAdapter {

    @Override
    protected void bindItem(FeedItem item, FeedItemHolder viewHolder) {
        bindRegistration((FeedSearchItem) item, viewHolder);
    }

    public RegistrationAdapter(Activity context, int layoutResourceId, List elementData) {
        super(context, layoutResourceId, elementData);
    }

    @Override
    protected FeedItemHolder createViewHolder(View row) {
        // A null row yields a null holder, which bindRegistration then skips.
        RegistrationHolder holder = null;
        if (row != null) {
            holder = new RegistrationHolder();
            holder.nameText = (TextView) row.findViewById(R.id.name);
            holder.urlText = (TextView) row.findViewById(R.id.url);
            holder.registrationCheckBox = (CheckBox) row.findViewById(R.id.registrationCheckBox);
        }
        return holder;
    }

    /**
     * A missing holder or item leaves the row untouched. The box is ticked when the item is either
     * subscribed or checked.
     */
    protected void bindRegistration(FeedSearchItem item, FeedItemHolder viewHolder) {
        if ((viewHolder == null) || (item == null)) {
            return;
        }

        // The cast relies on the holder coming from createViewHolder.
        RegistrationHolder holder = (RegistrationHolder) viewHolder;
        holder.nameText.setText(item.getTitle());
        holder.urlText.setText(item.getFeedUrl());
        holder.registrationCheckBox.setChecked(item.isSubscribed() || item.isChecked());
    }
}
