/*
 * Binds search result rows, each a TranscriptLine, on top of PodcastListAdapter. createViewHolder
 * creates a SearchResultHolder that also holds title, elapsed time and duration views. bindItem
 * casts each item and calls bindEpisode, which runs the shared bind and then fills these three
 * fields.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.app.Activity;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.model.FeedItem;
import com.velbero.podcast.addict.v2.model.TranscriptLine;
import com.velbero.podcast.addict.v2.util.MiscUtils;

import java.util.List;

public class SearchResultAdapter extends PodcastListAdapter {

    public SearchResultAdapter(Activity activity, int resource, List objects) {
        super(activity, resource, objects);
    }

    @Override
    protected FeedItemHolder createViewHolder(View convertView) {
        // The base adapter receives a SearchResultHolder, which bindEpisode later casts back.
        return createEpisodeViewHolder(convertView);
    }

    /**
     * Returns null when there is no row view; the extra views are looked up after the shared ones.
     */
    protected SearchResultHolder createEpisodeViewHolder(View convertView) {
        SearchResultHolder viewHolder = null;
        if (convertView != null) {
            viewHolder = new SearchResultHolder();
            findHolderViews(convertView, viewHolder);
            viewHolder.title = (TextView) convertView.findViewById(R.id.episodeTitle);
            viewHolder.elapsedTime = (TextView) convertView.findViewById(R.id.elapsedTime);
            viewHolder.duration = (TextView) convertView.findViewById(R.id.duration);
        }
        return viewHolder;
    }

    protected void bindEpisode(TranscriptLine episode, FeedItemHolder commonVh) {
        // A null item or holder leaves the row untouched.
        if (episode != null && commonVh != null) {
            // Common part call
            super.bindItem(episode, commonVh);
            // Episode part
            final SearchResultHolder viewHolder = (SearchResultHolder) commonVh;
            // Name
            viewHolder.title.setText(episode.getEpisodeTitleSpanned());
            // Elapsed time
            long pubDate = episode.getPubDate();
            // A missing or non-positive date clears the text instead of leaving a value from the
            // row's previous use.
            if (pubDate <= 0) {
                viewHolder.elapsedTime.setText("");
            }
            else {
                // The span is measured from the current time with at least hour resolution and
                // abbreviated formatting.
                viewHolder.elapsedTime.setText(DateUtils.getRelativeTimeSpanString(
                        pubDate,
                        System.currentTimeMillis(),
                        DateUtils.HOUR_IN_MILLIS,
                        DateUtils.FORMAT_ABBREV_ALL));
            }
            // Duration
            long duration = episode.getDuration();
            if (duration > 0) {
                // The duration is in milliseconds and is divided down to seconds, e.g. 90000
                // becomes 90, before formatting.
                viewHolder.duration.setText(MiscUtils.formatDuration(duration / 1000, true));
                viewHolder.duration.setVisibility(View.VISIBLE);
            } else {
                // Rows without a positive duration hide the view entirely.
                viewHolder.duration.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void bindItem(FeedItem item, FeedItemHolder commonVh) {
        // Every item given to this adapter must be a TranscriptLine; any other FeedItem fails the
        // cast.
        bindEpisode((TranscriptLine) item, commonVh);
    }
}
