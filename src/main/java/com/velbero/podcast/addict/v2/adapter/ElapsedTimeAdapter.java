/*
 * Binds feed search result rows, adding a relative time since the last publication and a
 * pluralized episode count to the shared row fields. The base adapter gets holders from
 * createViewHolder and binds through bindItem, which forwards to bindEpisode. Items must be
 * FeedSearchItem and holders ElapsedTimeHolder, because both are cast without checks.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.app.Activity;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.model.FeedItem;
import com.velbero.podcast.addict.v2.model.FeedSearchItem;

import java.util.List;

public class ElapsedTimeAdapter extends PodcastListAdapter {

    public ElapsedTimeAdapter(Activity activity, int resource, List objects) {
        super(activity, resource, objects);
    }

    @Override
    protected FeedItemHolder createViewHolder(View view) {
        return createElapsedHolder(view);
    }

    protected ElapsedTimeHolder createElapsedHolder(View view) {
        ElapsedTimeHolder holder = null;

        if (view != null) {
            holder  = new ElapsedTimeHolder();

            // find views
            findHolderViews(view, holder);

            // find new item views
            holder.elapsedTimeText = (TextView) view.findViewById(R.id.elapsedTime);
            holder.episodeCountText = (TextView) view.findViewById(R.id.episodeNb);
        }
        return holder;
    }

    protected void bindEpisode(FeedSearchItem feedSearchItem, FeedItemHolder itemHolder) {
        if (feedSearchItem != null && itemHolder != null) {
            // Calls the superclass version directly, since a plain bindItem call would dispatch to
            // the override below and loop back here.
            super.bindItem(feedSearchItem, itemHolder);
            ElapsedTimeHolder holder  = (ElapsedTimeHolder) itemHolder;

            long feedDate = feedSearchItem.getLastPublicationDate();
            // A date of zero or less clears the text so a recycled row keeps no stale time;
            // otherwise the span is measured from now with hour resolution and abbreviated units.
            if (feedDate <= 0) {
                holder.elapsedTimeText.setText("");
            } else {
                holder.elapsedTimeText.setText(DateUtils.getRelativeTimeSpanString(feedDate, System.currentTimeMillis(),
                        DateUtils.HOUR_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
            }

            int episodeCount = feedSearchItem.getEpisodeCount();
            // A positive count makes the view visible again, because an earlier binding of this
            // recycled row may have hidden it.
            if (episodeCount > 0) {
                holder.episodeCountText.setText(resources.getQuantityString(R.plurals.episodes, episodeCount, Integer.valueOf(episodeCount)));
                holder.episodeCountText.setVisibility(View.VISIBLE);
            } else {
                holder.episodeCountText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void bindItem(final FeedItem item, FeedItemHolder itemHolder) {
        bindEpisode((FeedSearchItem) item, itemHolder);
    }
}
