/*
 * Grid form of the episode adapter. It uses the grid item layout and a holder that adds a
 * selection checkbox. Rows show either that checkbox or the favorite indicator, depending on
 * selectionMode. setRowChecked colours the row and checkbox for the checked state, and changing
 * the mode rebinds every visible cell.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.AbstractActivity;
import com.velbero.podcast.addict.v2.database.CursorMapper;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.f.bitmap.ImageType;

public class EpisodeGridAdapter extends AbstractEpisodeAdapter {

    public EpisodeGridAdapter(AbstractActivity activity, Fragment fragment, Cursor episodeCursor) {
        super(activity, episodeCursor, fragment);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.episode_gridview_item;
    }

    @Override
    protected void setRowChecked(View row, boolean checked) {
        if (row != null) {
            // Checked rows take the selected colour. Unchecked, the row turns transparent while
            // its checkbox turns white.
            row.setBackgroundColor(resources.getColor(checked ? R.color.selected_row : android.R.color.transparent));
            // If the row has no holder tag, only its background changes.
            EpisodeGridViewHolder holder = (EpisodeGridViewHolder) row.getTag();
            if (holder != null) {
                holder.getSelectionCheckBox().setChecked(checked);
                holder.getSelectionCheckBox().setBackgroundColor(resources.getColor(checked ? R.color.selected_row : android.R.color.white));
            }
        }
    }

    @Override
    protected View createHolder(View view) {
        EpisodeGridViewHolder holder = new EpisodeGridViewHolder();
        // The base class fills the shared views first; only the checkbox is specific to the grid.
        bindHolderViews(holder, view);

        holder.setSelectionCheckBox((CheckBox) view.findViewById(R.id.checkBox));

        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final EpisodeGridViewHolder holder = (EpisodeGridViewHolder) view.getTag();

        // The episode is stored on the holder before bindEpisode, which receives that holder, so
        // the holder refers to the episode now shown.
        Episode episode = CursorMapper.toEpisodeByIndex(cursor);
        holder.episode = episode;
        // The cursor position is passed along with the grid thumbnail image type.
        bindEpisode(holder, cursor.getPosition(), view, ImageType.GRID_MODE_THUMBNAIL);

        // The favorite indicator shows only outside selection mode and only for favorite episodes.
        ActivityHelper.setVisibleOrGone(holder.getSelectionCheckBox(), selectionMode);
        ActivityHelper.setVisibleOrGone(holder.getNewIcon(), ! selectionMode && episode.isFavorite());
    }

    @Override
    public void setSelectionMode(boolean selectionMode) {
        // Every visible row is rebound so the checkboxes and favorite indicators follow the new
        // mode.
        super.setSelectionMode(selectionMode);
        notifyDataSetChanged();
    }
}
