/*
 * Cursor adapter that draws podcasts as list rows with a title, the remaining episode count,
 * status icons and the latest publication date. initHolder adds the row-specific views to the
 * holder after the base lookup, and bindRow fills them from a PodcastStats record. Two text colors
 * are resolved lazily and cached in fields. The date style is cached from preferences, so changing
 * that preference needs updateDateFormat before rows are rebound.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.model.PodcastStats;
import com.velbero.podcast.addict.v2.util.DateFormatter;
import com.velbero.podcast.addict.v2.f.bitmap.ImageType;

import java.util.Date;

public class ListEpisodeAdapter extends AbstractPodcastCursorAdapter {
    private final Resources resources;
    /**
     * A value of -1 means the color has not been resolved yet; both color fields are filled on
     * first use and then reused for every row.
     */
    private int warningTextColor = -1;
    private int currentTextColor = -1;
    private boolean useRelativeDates = true;

    public ListEpisodeAdapter(Context context, Fragment fragment, Cursor c) {
        super(context, fragment, c);
        resources = context.getResources();
        updateDateFormat();
    }

    /**
     * Rereads the elapsed-time preference; rows already drawn keep their old format until they are
     * bound again.
     */
    public void updateDateFormat() {
        useRelativeDates = AppPreferences.isElapsedTimeDisplayed();
    }

    @Override
    protected ImageType getDisplayMode() {
        return ImageType.LIST_MODE_THUMBNAIL;
    }

    @Override
    protected View createRowView(ViewGroup parent, boolean attachToParent) {
        return inflater.inflate(R.layout.podcast_list_row, parent, false);
    }

    @Override
    protected void initHolder(View view, final EpisodeViewHolder holder) {
        // Runs the base lookup first, then adds this layout's status icons, count and date views.
        super.initHolder(view, holder);
        if (view != null && holder != null) {
            holder.setTypeIcon((ImageView) view.findViewById(R.id.type));
            holder.setAutoDownloadIcon((ImageView) view.findViewById(R.id.autoDownload));
            holder.setDownloadedIcon((ImageView) view.findViewById(R.id.downloaded));
            holder.setFavoriteIcon((ImageView) view.findViewById(R.id.favorite));
            holder.setCommentsIcon((ImageView) view.findViewById(R.id.commentsImageView));
            holder.setPlayingIcon((ImageView) view.findViewById(R.id.isPlaying));
            holder.setEpisodeCountText((TextView) view.findViewById(R.id.numberOfEpisodes));
            holder.setDateText((TextView) view.findViewById(R.id.elapsedTime));
        }
    }

    @Override
    protected void bindRow(final PodcastStats stats, final EpisodeViewHolder holder) {
        if (stats != null && holder != null) {
            Podcast podcast = stats.getOwner();
            if (podcast != null) {
                holder.getTitleText().setText(PodcastHelper.getPodcastTitle(podcast));
                if (podcast.isInitialized()) {
                    int episodeLeft = stats.getTotal();
                    // A podcast with a stats total of 3 gets the plural resource for 3; zero or
                    // less shows the no-episode message instead.
                    if (episodeLeft > 0) {
                        holder.getEpisodeCountText().setText(resources.getQuantityString(R.plurals.episodes, episodeLeft, episodeLeft));
                    } else {
                        holder.getEpisodeCountText().setText(context.getString(R.string.noEpisode));
                    }
                    // Color and typeface are reset on every initialized row, because a recycled
                    // row may still carry the italic warning style from an uninitialized podcast.
                    holder.getEpisodeCountText().setTextColor(getDefaultTextColor(holder));
                    holder.getEpisodeCountText().setTypeface(null, Typeface.NORMAL);
                } else {
                    holder.getEpisodeCountText().setText(context.getString(R.string.unInitializedPodcast));
                    holder.getEpisodeCountText().setTextColor(getWarningTextColor());
                    holder.getEpisodeCountText().setTypeface(null, Typeface.ITALIC);
                }

                ActivityHelper.setDownloadStatusIcon(stats.getStatus(), holder.getDownloadedIcon(), R.drawable.av_download);
                ActivityHelper.setEpisodeTypeIcon(podcast.getType(), holder.getTypeIcon());
                // The comments icon follows the downloads count, and the favorite icon follows the
                // unplayed count.
                ActivityHelper.setVisibleOrGone(holder.getCommentsIcon(), stats.getDownloads() > 0);
                ActivityHelper.setImageResourceAnimated(holder.getPlayingIcon(), PodcastHelper.getPlayingIndicatorResource(stats.getOwner().getKey()));
                ActivityHelper.setVisibleOrGone(holder.getAutoDownloadIcon(), AppPreferences.isPodcastAutoDownload(podcast.getKey()));
                ActivityHelper.setVisibleOrGone(holder.getFavoriteIcon(), (stats.getUnplayed() > 0));

                // set date
                holder.getDateText().setText(useRelativeDates ? DateFormatter.formatRelative(context, podcast.getLatestPublicationDate()) : DateFormatter.formatDate(context, new Date(podcast.getLatestPublicationDate())));
            }
        }
    }

    private int getDefaultTextColor(final EpisodeViewHolder holder) {
        // The first call copies the title's current color, so the cached value is whatever the
        // first bound row's title had; with a null holder before that, -1 is returned.
        if ((currentTextColor == -1) && holder != null) {
            currentTextColor = holder.getTitleText().getCurrentTextColor();
        }

        return currentTextColor;
    }

    private int getWarningTextColor() {
        if (warningTextColor == -1) {
            // Loaded from resources once and cached for later rows.
            warningTextColor = resources.getColor(R.color.warning_text);
        }

        return warningTextColor;
    }
}
