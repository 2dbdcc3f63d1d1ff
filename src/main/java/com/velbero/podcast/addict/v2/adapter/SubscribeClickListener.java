/*
 * Handles the subscribe button. It flips the checked flag on every adapter item that has the
 * clicked feed URL. If the click unchecks a subscribed item, it asks for confirmation in a dialog.
 * It refreshes the list in every case.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.app.AlertDialog;
import android.view.View;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.model.FeedItem;
import com.velbero.podcast.addict.v2.model.Podcast;

class SubscribeClickListener implements View.OnClickListener {

    final PodcastListAdapter adapter;
    private final FeedItemHolder holder;
    private final FeedItem podcast;

    SubscribeClickListener(PodcastListAdapter adapter, FeedItemHolder holder, FeedItem podcast) {
        this.adapter = adapter;
        this.holder = holder;
        this.podcast = podcast;
    }

    @Override
    public void onClick(View v) {
        // The new state is the opposite of what bindItem last showed. Since bindItem shows
        // subscribed items as checked, clicking a subscribed row gives false.
        boolean checked = !holder.checkBox.isChecked();
        // Every item with the same feed URL changes, so duplicate entries stay in step.
        for (int i = 0; i < adapter.getCount(); i++) {
            FeedItem temp = (FeedItem) adapter.getItem(i);
            if (temp.getFeedUrl().equals(podcast.getFeedUrl())) {
                temp.setChecked(checked);
            }
        }

        // Unchecking a subscribed item asks for confirmation only when the database has the podcast.
        // The item stays subscribed until the user confirms, so the row still shows as checked.
        if ((!checked) && podcast.isSubscribed()) {
            // The record is looked up by feed URL. If none exists, no dialog appears and only the
            // checked flags change.
            Podcast tp = PodcastAddictApplication.getInstance().getDatabase().getPodcastByFeedUrl(podcast.getFeedUrl());
            if (tp != null) {
                StringBuilder dialogMessage = new StringBuilder(adapter.activity.getString(R.string.confirmPodcastUnregister)).append(" '").append(
                        PodcastHelper.getPodcastTitle(tp)).append("'?\n").append(adapter.activity.getString(R.string.podcastDeletionWarning));
                new AlertDialog.Builder(adapter.activity).setTitle(adapter.activity.getString(R.string.unregistration)).setIcon(android.R.drawable.ic_dialog_info)
                        .setMessage(dialogMessage.toString()).setPositiveButton(adapter.activity.getString(R.string.yes), new UnsubscribeConfirmListener(this, tp, podcast))
                        .setNegativeButton(adapter.activity.getString(R.string.no), new UnsubscribeCancelListener(this)).create().show();
            }
        }

        // The refresh runs right away, before the user answers any dialog.
        adapter.notifyDataSetChanged();
    }
}
