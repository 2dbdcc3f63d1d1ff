package com.velbero.podcast.addict.v2.adapter;

import android.content.DialogInterface;

import com.velbero.podcast.addict.v2.activity.AbstractActivity;
import com.velbero.podcast.addict.v2.activity.task.PodcastResetTask;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.model.FeedItem;
import com.velbero.podcast.addict.v2.model.Podcast;

import java.util.Collections;

/**
 * Positive button of the unsubscribe dialog. It resets the podcast record and clears the subscribed
 * flag on every matching item.
 */
class UnsubscribeConfirmListener implements DialogInterface.OnClickListener {

    final SubscribeClickListener parentListener;
    private final Podcast podcastRecord;
    private final FeedItem podcast;

    UnsubscribeConfirmListener(SubscribeClickListener parent, Podcast podcastRecord, FeedItem podcast) {
        this.parentListener = parent;
        this.podcastRecord = podcastRecord;
        this.podcast = podcast;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The adapter's activity must be an AbstractActivity, or this cast throws. The task
        // receives only the record's key.
        ActivityHelper.replaceFragment((AbstractActivity) parentListener.adapter.activity, new PodcastResetTask(true), Collections.singletonList(Long.valueOf(podcastRecord.getKey())));
        // Subscribed must be cleared because bindItem treats a subscribed item as checked. Without it
        // the row would keep showing unsubscribe.
        podcast.setSubscribed(false);
        for (int i = 0; i < parentListener.adapter.getCount(); i++) {
            FeedItem temp = (FeedItem) parentListener.adapter.getItem(i);
            if (temp.getFeedUrl().equals(podcast.getFeedUrl())) {
                temp.setSubscribed(false);
            }
        }

        parentListener.adapter.notifyDataSetChanged();
    }
}
