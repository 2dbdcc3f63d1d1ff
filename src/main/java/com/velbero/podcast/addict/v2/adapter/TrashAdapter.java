/*
 * Lists trashed episodes from a cursor of trash entries, each row showing the episode, its file
 * size and how long until automatic deletion. bindView reads item_id and timestamp, loads the
 * episode from the database, and takes the deletion time as timestamp plus
 * AppPreferences.getTrashPeriod(). Selection is stored in selectedPositions by cursor position and
 * drawn only at bind time, so changes made by setSelected or clearSelection appear once rows are
 * rebound. Tapping a thumbnail opens the episode through TrashItemClickListener.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.AbstractWorkerActivity;
import com.velbero.podcast.addict.v2.f.bitmap.BitmapHelper;
import com.velbero.podcast.addict.v2.f.bitmap.ImageType;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.EpisodeHelper;
import com.velbero.podcast.addict.v2.util.DateFormatter;
import com.velbero.podcast.addict.v2.util.MiscUtils;

public class TrashAdapter extends PodcastCursorAdapter {

    /**
     * Keyed by cursor position; positions never set read as false.
     */
    private final SparseBooleanArray selectedPositions = new SparseBooleanArray();
    private final Resources resources;
    final Activity activity;

    public TrashAdapter(AbstractWorkerActivity activity, Context context, ListView listView, Cursor cursor) {
        super(context, cursor);
        this.activity = activity;
        this.resources = this.activity.getResources();
    }

    public void setSelected(int position, boolean value) {
        selectedPositions.put(position, value);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = inflater.inflate(R.layout.trash_row, parent, false);
        return createHolder(view);
    }

    private View createHolder(final View convertView) {
        TrashViewHolder holderView = new TrashViewHolder();
        holderView.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);

        holderView.typeIcon = (ImageView) convertView.findViewById(R.id.type);
        holderView.setCheckBox((CheckBox) convertView.findViewById(R.id.selected));

        holderView.nameView = (TextView) convertView.findViewById(R.id.name);
        holderView.placeHolder = (TextView) convertView.findViewById(R.id.placeHolder);
        holderView.deletionTimeView = (TextView) convertView.findViewById(R.id.deletionTime);
        holderView.sizeView = (TextView) convertView.findViewById(R.id.size);

        holderView.thumbnail.setOnClickListener(new TrashItemClickListener(this, holderView));
        convertView.setTag(holderView);
        return convertView;
    }

    /**
     * Returns the episode id stored in item_id for the row the cursor is currently on.
     */
    public long getItemId(Cursor cursor) {
        return cursor.getLong(cursor.getColumnIndex("item_id"));
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TrashViewHolder holderView = (TrashViewHolder) view.getTag();
        long episodeId = cursor.getLong(cursor.getColumnIndex("item_id"));
        // Timestamp and trash period must both be in milliseconds, since the result is compared
        // against System.currentTimeMillis below.
        long autoDeletionTime = cursor.getLong(cursor.getColumnIndex("timestamp")) + AppPreferences.getTrashPeriod();

        // One database lookup per bind; the episode is kept on the holder for the thumbnail click
        // listener.
        holderView.episode = application.getDatabase().getEpisodeById(episodeId);
        holderView.nameView.setText(holderView.episode.getTitle());
        BitmapHelper.bindPodcastTitle(holderView.placeHolder, application.getPodcast(holderView.episode.getPodcastId()));
        EpisodeHelper.loadEpisodeArtwork(holderView.thumbnail, holderView.episode, application, ImageType.LIST_MODE_THUMBNAIL, holderView.placeHolder);
        ActivityHelper.setEpisodeSourceIcon(holderView.episode, holderView.typeIcon);
        // Example: due in 30 minutes gives 1800000, under an hour, so the error colour is used;
        // due in 5 hours uses the warning colour; already overdue shows the next-pass message in
        // the error colour.
        long remaingTime = autoDeletionTime - System.currentTimeMillis();
        String message = "";
        if (remaingTime < 0) {
            message = this.context.getString(R.string.automaticDeletionNextPass);
            holderView.deletionTimeView.setTextColor(resources.getColor(R.color.error_text));
        } else {
            if (remaingTime < DateUtils.HOUR_IN_MILLIS) {
                holderView.deletionTimeView.setTextColor(resources.getColor(R.color.error_text));
            } else {
                holderView.deletionTimeView.setTextColor(resources.getColor(R.color.warning_text));
            }
            message = this.context.getString(R.string.automaticDeletion, DateFormatter.formatDelay(this.context, remaingTime));
        }
        holderView.deletionTimeView.setText(message);
        holderView.sizeView.setText(MiscUtils.formatFileSize(holderView.episode.getSize()));

        // Looked up by the cursor's current position, the same positions callers pass to
        // setSelected.
        final boolean isSelected = selectedPositions.get(cursor.getPosition());
        holderView.getCheckBox().setChecked(isSelected);
        view.setBackgroundColor(resources.getColor(isSelected ? R.color.selected_row : android.R.color.transparent));
    }

    public void clearSelection() {
        selectedPositions.clear();
    }
}
