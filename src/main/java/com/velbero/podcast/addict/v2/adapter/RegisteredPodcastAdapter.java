/*
 * Cursor adapter of registered podcasts with checkable rows. Each row's podcast is found through
 * the id in the first cursor column. The checked state of each cursor position is cached in
 * checkedStates: the first bind of a position asks the subclass through isPodcastChecked, and
 * later binds reuse the cached answer. A position found checked on its first bind is also checked
 * in the ListView and added to selectedPodcasts. clearSelection empties both collections, so the
 * next bind asks the subclass again.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.AbstractWorkerActivity;
import com.velbero.podcast.addict.v2.database.CursorMapper;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.util.TextHelper;
import com.velbero.podcast.addict.v2.f.bitmap.BitmapHelper;
import com.velbero.podcast.addict.v2.f.bitmap.ImageType;

import java.util.HashSet;
import java.util.Set;

public abstract class RegisteredPodcastAdapter extends PodcastCursorAdapter {

    private final PodcastAddictApplication app;
    protected final AbstractWorkerActivity workerActivity;
    private final ListView listView;
    private final Resources resources;
    /**
     * Keyed by cursor position, not by podcast id.
     */
    private final SparseBooleanArray checkedStates = new SparseBooleanArray();
    /**
     * A hash set, so each podcast is held once according to Podcast equality. Entries are added
     * only during a first bind and removed only by clearSelection.
     */
    private final Set<Podcast> selectedPodcasts = new HashSet<>();

    public RegisteredPodcastAdapter(AbstractWorkerActivity workerActivity, Context context, ListView listView, Cursor episodeCursor) {
        super(context, episodeCursor);
        this.workerActivity = workerActivity;
        this.listView = listView;
        this.app = PodcastAddictApplication.getInstance();
        this.resources = this.context.getResources();
    }

    protected abstract boolean isPodcastChecked(Podcast podcast);

    public void setPositionChecked(int position, boolean checked) {
        checkedStates.put(position, checked);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = this.inflater.inflate(R.layout.registered_podcast_row, parent, false);
        return initHolder(view);
    }

    private View initHolder(View view) {
        RegisteredPodcastViewHolder holder = new RegisteredPodcastViewHolder();
        holder.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        holder.placeholder = (TextView) view.findViewById(R.id.placeHolder);
        holder.typeIcon = (ImageView) view.findViewById(R.id.type);
        holder.registeredCheckBox = (CheckBox) view.findViewById(R.id.registered);
        holder.name = (TextView) view.findViewById(R.id.name);
        holder.categories = (TextView) view.findViewById(R.id.categories);
        holder.feed = (TextView) view.findViewById(R.id.feed);
        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final RegisteredPodcastViewHolder holder = (RegisteredPodcastViewHolder) view.getTag();
        // The first column of the row is taken as the podcast id and resolved through the
        // application.
        holder.podcast = this.app.getPodcast(CursorMapper.readFirstLong(cursor));
        holder.name.setText(describePodcast(holder.podcast, cursor.getPosition()));
        BitmapHelper.bindPodcastTitle(holder.placeholder, holder.podcast);
        this.application.getDataHolder().displayImage(holder.thumbnail,
                holder.getPodcast().getThumbnailId(),
                2,
                ImageType.LIST_MODE_THUMBNAIL, holder.placeholder);

        bindThumbnailClick(holder.thumbnail, holder.podcast.getKey());

        ActivityHelper.setEpisodeTypeIcon(holder.getPodcast().getType(), holder.typeIcon);
        holder.feed.setText(holder.getPodcast().getFeedUrl());
        int position = cursor.getPosition();
        // A missing key reads as false, so indexOfKey is what tells an unset position apart from
        // an unchecked one.
        Boolean checked = checkedStates.get(position);
        if (checkedStates.indexOfKey(position) < 0) {
            checked = isPodcastChecked(holder.getPodcast());
            setPositionChecked(position, checked);
            // Only checked results reach the ListView; a first bind that finds a podcast unchecked
            // does not call setItemChecked with false.
            if (checked){
                listView.setItemChecked(position, true);
                selectedPodcasts.add(holder.podcast);
            }
        }
        holder.categories.setText(TextHelper.nullToEmpty(holder.getPodcast().getAuthor()));
        holder.getCheckBox().setChecked(checked);
        // Checked rows get the selected background and primary dark author text. Unchecked rows
        // are transparent with holo blue text.
        view.setBackgroundColor(resources.getColor(checked ? R.color.selected_row : android.R.color.transparent));
        holder.categories.setTextColor(checked ? resources.getColor(android.R.color.primary_text_dark) : resources.getColor(R.color.holo_blue));
    }

    /**
     * Subclasses may override this; by default it opens the podcast description.
     */
    protected void bindThumbnailClick(ImageView thumbnail, long episodeId) {
        if (thumbnail != null) {
            thumbnail.setOnClickListener(new PodcastCategoryClickListener(this, episodeId));
        }
    }

    /**
     * The default ignores pos; subclasses can override this to use it.
     */
    protected CharSequence describePodcast(Podcast podcast, int pos) {
        return PodcastHelper.getPodcastTitle(podcast);
    }

    /**
     * Returns the live set, so callers see later changes and their own changes affect the adapter.
     */
    public Set<Podcast> getSelectedPodcasts() {
        return this.selectedPodcasts;
    }

    /**
     * This does not clear the ListView's checked items.
     */
    public void clearSelection() {
        this.checkedStates.clear();
        this.selectedPodcasts.clear();
    }
}
