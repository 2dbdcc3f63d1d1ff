/*
 * Array adapter that shows FeedItem rows, each with a subscribe button and a checkbox. getView
 * inflates a row or reuses one, gets its holder from the subclass (findHolderViews fills the
 * common views), then fills the row through bindItem. Subscribed items are highlighted. The green
 * subscribe and red unsubscribe icons are tinted once in the constructor and shared by every row,
 * and each bind attaches a SubscribeClickListener bound to that row's item.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.model.FeedItem;
import com.velbero.podcast.addict.v2.f.bitmap.ImageType;
import com.velbero.podcast.addict.v2.util.color.ColorHelper;

import java.util.List;

public abstract class PodcastListAdapter extends ArrayAdapter {

    private final LayoutInflater inflater;
    protected final Activity activity;
    protected final Resources resources;
    private final int layoutResId;

    /**
     * Both drawables are built once, tinted by multiplying with a light green or light red, and
     * reused for all rows.
     */
    private Drawable subscribeIcon;
    private Drawable unsubscribeIcon;

    public PodcastListAdapter(final Activity activity, final int layoutResId, List infos) {
        super(activity, layoutResId, infos);
        this.inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.layoutResId = layoutResId;
        this.resources = activity.getResources();

        subscribeIcon = resources.getDrawable(R.drawable.subscribe);
        subscribeIcon.setColorFilter(null);
        subscribeIcon.setColorFilter(resources.getColor(R.color.green_light), PorterDuff.Mode.MULTIPLY);
        unsubscribeIcon = resources.getDrawable(R.drawable.unsubscribe);
        unsubscribeIcon.setColorFilter(null);
        unsubscribeIcon.setColorFilter(resources.getColor(R.color.red_light), PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final View view;
        final FeedItemHolder holder;
        // A position beyond getCount returns convertView unchanged, which may be null.
        if (position < getCount()) {

            FeedItem info = (FeedItem) getItem(position);
            // A new row is inflated without being attached to its parent. Its holder is stored as
            // the tag so a recycled view can reuse it.
            if (convertView == null) {
                view = inflater.inflate(layoutResId, parent, false);
                holder = createViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (FeedItemHolder) view.getTag();
            }
            // A recycled row gets the current item and position here, so later handlers act on
            // what is shown now.
            holder.item = info;
            holder.position = position;
            bindItem(info, holder);

            // Subscribed rows are highlighted and made focusable; all others are transparent and
            // not focusable.
            if (info.isSubscribed()) {
                view.setBackgroundColor(view.getResources().getColor(R.color.selected_row));
                view.setFocusable(true);
            } else {
                view.setBackgroundColor(view.getResources().getColor(android.R.color.transparent));
                view.setFocusable(false);
            }

        } else {
            view = convertView;
        }

        return view;
    }

    protected abstract FeedItemHolder createViewHolder(View view);

    protected void bindItem(final FeedItem toBind, final FeedItemHolder holder) {
        if (toBind != null && holder != null) {

            // The listener captures this holder and item. Because a new one is set on every bind,
            // recycled rows point at the right item.
            holder.subscribeButton.setOnClickListener(new SubscribeClickListener(this, holder, toBind));

            holder.placeholder.setText(toBind.getTitle());
            // The placeholder shows the title on a colour computed from the title text.
            holder.placeholder.setBackgroundColor(ColorHelper.getColorForText(toBind.getTitle()));
            PodcastAddictApplication.getInstance().getDataHolder().displayImage(holder.thumbnail, toBind.getThumbnailId(), 2, ImageType.LIST_MODE_THUMBNAIL, holder.placeholder);

            holder.podcastName.setText(toBind.getTitleSpanned());

            // The description view only takes the name's text colour when a description is present; otherwise
            // its current colour is kept.
            if (!TextUtils.isEmpty(toBind.getDescription())) {
                holder.description.setTextColor(holder.podcastName.getCurrentTextColor());
            }
            holder.description.setText(toBind.getShortDescription());
            holder.feedUrl.setText(toBind.getFeedUrlSpanned());

            // A subscribed item always counts as checked. Checked drives the checkbox, the
            // unsubscribe label and the red icon together.
            boolean checked = toBind.isSubscribed() || toBind.isChecked();
            holder.checkBox.setChecked(checked);
            holder.subscribeButton.setText(checked ? activity.getString(R.string.unsubscribe) : activity.getString(R.string.subscribe));
            holder.subscribeButton.setCompoundDrawablesWithIntrinsicBounds(checked ? unsubscribeIcon : subscribeIcon, null, null, null);

            ActivityHelper.setEpisodeTypeIcon(toBind.getType(), holder.typeIcon);

            // Only the first tag is considered. For example, tags ["", "News"] still show the
            // uncategorized label, since the first tag is empty.
            String tag = "";
            if (!toBind.getTags().isEmpty()) {
                tag = (String) toBind.getTags().get(0);
            }
            if (TextUtils.isEmpty(tag)) {
                tag = activity.getString(R.string.unCategorizedTag);
            }
            holder.category.setText(tag);

        }
    }

    /**
     * Null arguments are ignored. Subclasses can call this from createViewHolder to fill all nine
     * common holder fields by view id.
     */
    protected void findHolderViews(View view, FeedItemHolder holder) {
        if (view != null && holder != null) {
            holder.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            holder.placeholder = (TextView) view.findViewById(R.id.placeHolder);
            holder.typeIcon = (ImageView) view.findViewById(R.id.type);
            holder.category = (TextView) view.findViewById(R.id.category);
            holder.podcastName = (TextView) view.findViewById(R.id.podcastName);
            holder.description = (TextView) view.findViewById(R.id.description);
            holder.feedUrl = (TextView) view.findViewById(R.id.podcastRSSFeedUrl);
            holder.checkBox = (CheckBox) view.findViewById(R.id.registrationCheckBox);
            holder.subscribeButton = (Button) view.findViewById(R.id.subscribe);
        }
    }
}
