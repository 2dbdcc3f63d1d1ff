/*
 * Handles the subscribe button: a subscribed podcast needs confirmation before unregistering,
 * while an unsubscribed one is subscribed at once.
 */
package com.velbero.podcast.addict.v2.activity;

import android.view.View;

import com.velbero.podcast.addict.v2.activity.task.PodcastResetTask;
import com.velbero.podcast.addict.v2.helpers.EventBroadcaster;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.R;

import java.util.Collections;

class SubscribeClickListener implements View.OnClickListener {
    final PodcastDescriptionViewHolder holder;

    SubscribeClickListener(PodcastDescriptionViewHolder holder) {
        this.holder = holder;
    }

    public void onClick(View view) {
        if (this.holder.podcast.isSubscribed()) {
            // The message reads: the confirmPodcastUnregister text, the title in quotes with a
            // question mark, a newline, then podcastDeletionWarning.
            StringBuilder message = new StringBuilder(this.holder.activity.getString(R.string.confirmPodcastUnregister)).append(" '").append(PodcastHelper.getPodcastTitle(this.holder.podcast)).append("'?\n").append(this.holder.activity.getString(R.string.podcastDeletionWarning));
            // The reset task gets a one-element list with this podcast's key.
            this.holder.activity.showConfirmDialog(new PodcastResetTask(true), Collections.singletonList(Long.valueOf(this.holder.podcast.getKey())), this.holder.activity.getString(R.string.unregistration), message.toString(), true);
        } else {
            // Here isSubscribed() is false, so the new state passed is true; the button label is
            // refreshed right after.
            PodcastHelper.updateSubscription(this.holder.podcast, !this.holder.podcast.isSubscribed(), true);
            this.holder.updateSubscribeButton();
        }
        // Sent in both branches.
        EventBroadcaster.updateSubscriptions(this.holder.activity, null);
    }
}
