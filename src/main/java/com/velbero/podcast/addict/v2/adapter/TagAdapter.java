/*
 * Shows tag entries, which must be SpinnerEntry items, as rows with the name, its count when above
 * zero, and delete and settings buttons. bindItemView inflates a row once and caches its views in
 * a TagViewHolder set as the view tag. The two button listeners hold that holder and read its tag
 * at click time, so after the recycled row is rebound they act on the new entry. deleteTag removes
 * the tag from the database, broadcasts the deletion and shows a toast.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.SpinnerEntry;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.EventBroadcaster;

import java.util.Collections;
import java.util.List;

public class TagAdapter extends ArrayAdapter {

    final Context context;
    private final LayoutInflater inflater;
    private final int layoutResId;

    /**
     * Default Constructor
     *
     * @param context
     * @param resource
     * @param objects
     */
    public TagAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
        this.context = context;
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Kept for getView, which hands it to bindItemView as the row layout.
        layoutResId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindItemView(layoutResId, position, convertView, parent);
    }

    /**
     * Create/Use and bind the row item view.
     */
    public View bindItemView(int layoutId, final int position, View convertView, ViewGroup parent) {
        TagViewHolder viewHolder = null;

        // Items must be SpinnerEntry instances; any other type fails this cast.
        final SpinnerEntry item = (SpinnerEntry) getItem(position);

        // Listeners are attached only when a view is first inflated; since they hold the holder
        // rather than the item, reused views need no new listeners.
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, parent, false);
            if (convertView != null) {
                viewHolder = new TagViewHolder();

                viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
                viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.deleteButton);
                viewHolder.deleteButton.setOnClickListener(new TagDeleteClickListener(this, viewHolder));

                viewHolder.settingsButton = (ImageView) convertView.findViewById(R.id.settingsButton);
                viewHolder.settingsButton.setOnClickListener(new TagSettingsClickListener(this, viewHolder));

                convertView.setTag(viewHolder);
            }
        } else {
            viewHolder = (TagViewHolder) convertView.getTag();
        }

        // Example: a tag named News with count 3 shows News (3); with count 0 it shows just News.
        if (item.getCount() > 0) {
            viewHolder.nameView.setText(item.getName() + " (" + item.getCount() + ")");
        } else {
            viewHolder.nameView.setText(item.getName());
        }
        // Stored on the holder so delete and settings clicks act on the entry this row currently
        // shows.
        viewHolder.tagName = item.getName();
        viewHolder.tag = item;

        return convertView;
    }

    /**
     * Delete an existing tag
     */
    final void deleteTag(TagViewHolder viewHolder) {
        // Deletes by the tag id, broadcasts a one-item id list through EventBroadcaster, then
        // shows a toast with the stored name; a null holder does nothing. The adapter's own list
        // is not changed here.
        if (viewHolder != null) {
            long id = viewHolder.tag.getId();
            PodcastAddictApplication.getInstance().getDatabase().deleteTag(id);
            EventBroadcaster.deleteTags(context, Collections.singletonList(id));
            ActivityHelper.showToast(context, context.getString(R.string.tagDeleted, viewHolder.tagName));
        }
    }
}
