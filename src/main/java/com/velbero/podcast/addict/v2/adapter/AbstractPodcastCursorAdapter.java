/*
 * Binds podcast rows from a cursor into list row views. newView asks the subclass for a row view
 * (never a grid one) and tags it with an EpisodeViewHolder whose slots are found by view id.
 * bindView maps each cursor row to a PodcastStats and fills in the title placeholder, thumbnail,
 * badge, error flag and overflow listener. It then hands the row to the subclass's bindRow.
 * Subclasses supply the row layout, the image display mode and any extra row binding.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.database.CursorMapper;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.model.PodcastStats;
import com.velbero.podcast.addict.v2.f.bitmap.BitmapHelper;
import com.velbero.podcast.addict.v2.f.bitmap.ImageType;

public abstract class AbstractPodcastCursorAdapter extends PodcastCursorAdapter {

    /**
     * A single instance serves every row. It opens the context menu of the fragment field, so that
     * fragment must be set in the constructor.
     */
    private View.OnClickListener overflowClickListener = new OverflowMenuClickListener(this);
    final Fragment fragment;

    public AbstractPodcastCursorAdapter(Context context, Fragment fragment, Cursor episodeCursor) {
        super(context, episodeCursor);
        this.fragment = fragment;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The grid flag is always false from this adapter.
        View view = createRowView(parent, false);

        return createHolder(view);
    }

    protected abstract View createRowView(ViewGroup parent, boolean isGrid);

    /**
     * A null view or holder leaves the holder untouched. The slot names follow the holder, not the
     * layout: the duration text slot gets the new-episodes badge, the status icon gets the error
     * flag, the duration icon gets the overflow menu and the subtitle gets the title placeholder.
     */
    protected void initHolder(View view, EpisodeViewHolder holder) {
        if (view != null && holder != null) {
            holder.setTitleText((TextView) view.findViewById(R.id.name));
            holder.setThumbnail((ImageView) view.findViewById(R.id.thumbnail));
            holder.setDurationText((TextView) view.findViewById(R.id.new_episodes));
            holder.setStatusIcon((ImageView) view.findViewById(R.id.errorPodcastFlag));
            holder.setDurationIcon((ImageView) view.findViewById(R.id.menuOverflow));
            holder.setSubtitleText((TextView) view.findViewById(R.id.placeHolder));
        }
    }

    private View createHolder(View view) {
        EpisodeViewHolder holder = new EpisodeViewHolder();
        initHolder(view, holder);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final EpisodeViewHolder holder = (EpisodeViewHolder) view.getTag();
        PodcastStats podcastStats = CursorMapper.toPodcastWithStats(cursor);
        Podcast p = podcastStats.getOwner();

        BitmapHelper.bindPodcastTitle(holder.getSubtitleText(), p);

        // The two calls differ only in their numeric argument, chosen by isYoutubePodcast.
        if (PodcastHelper.isYoutubePodcast(p)) {
            this.displayHelper.displayImage(holder.getThumbnail(), p.getThumbnailId(), -1L, 2, getDisplayMode(), holder.getSubtitleText());
        } else {
            this.displayHelper.displayImage(holder.getThumbnail(), p.getThumbnailId(), -1L, 1, getDisplayMode(), holder.getSubtitleText());
        }

        // A count of zero or less hides the badge entirely instead of showing 0.
        int newEpisodesCount = podcastStats.getPlayed();
        ActivityHelper.setVisibleOrGone(holder.getDurationText(), newEpisodesCount > 0);
        ActivityHelper.setBadgeCount(holder.getDurationText(), newEpisodesCount);

        // The flag shows when complete is off, or when complete and last-update-failed are both on.
        boolean hasErrorOrStorageIssue = p.isComplete() ? p.isLastUpdateFailed() : true;
        ActivityHelper.setVisibleOrGone(holder.getStatusIcon(), hasErrorOrStorageIssue);

        holder.getDurationIcon().setOnClickListener(overflowClickListener);

        bindRow(podcastStats, holder);
    }

    protected abstract void bindRow(PodcastStats episode, EpisodeViewHolder holder);

    /**
     * getItem moves the adapter's cursor to pos before it is mapped, so the shared cursor is left
     * at that row.
     */
    public PodcastStats getEpisodeInfo(int pos) {
        Cursor c = (Cursor) getItem(pos);
        PodcastStats episodeInfo = CursorMapper.toPodcastWithStats(c);

        return episodeInfo;
    }

    protected abstract ImageType getDisplayMode();
}
