/*
 * Cursor adapter that draws podcasts as grid tiles using grid-sized thumbnails. The base adapter
 * creates tiles through createRowView and fills them through bindRow. Here, binding only decides
 * whether the podcast name is shown, according to a user preference.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.model.PodcastStats;
import com.velbero.podcast.addict.v2.f.bitmap.ImageType;

public class GridEpisodeAdapter extends AbstractPodcastCursorAdapter {

    public GridEpisodeAdapter(Context context, Fragment fragment, Cursor c) {
        super(context, fragment, c);
    }

    @Override
    protected ImageType getDisplayMode() {
        return ImageType.GRID_MODE_THUMBNAIL;
    }

    @Override
    protected View createRowView(ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the tile gets its layout parameters; attachToParent is
        // ignored and the view is never attached here.
        return inflater.inflate(R.layout.podcast_gridview_item, parent, false);
    }

    @Override
    protected void bindRow(final PodcastStats stats, final EpisodeViewHolder holder) {
        if (stats != null && holder != null) {
            Podcast podcast = stats.getOwner();
            if (podcast != null) {
                // The title and the duration icon are shown or hidden together; a null stats,
                // holder or owner leaves the tile untouched.
                if (AppPreferences.isShowPodcastNameInGridMode()) {
                    holder.getTitleText().setText(PodcastHelper.getPodcastTitle(podcast));
                    holder.getTitleText().setVisibility(View.VISIBLE);
                    holder.getDurationIcon().setVisibility(View.VISIBLE);
                } else {
                    holder.getTitleText().setVisibility(View.GONE);
                    holder.getDurationIcon().setVisibility(View.GONE);
                }
            }
        }
    }
}
