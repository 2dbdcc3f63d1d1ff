/*
 * Saves the artwork URL typed on the artwork screen into the podcast, stores the podcast,
 * announces an artwork update, then leaves the screen.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.velbero.podcast.addict.v2.helpers.EventBroadcaster;
import com.velbero.podcast.addict.v2.model.CodeLabel;

class PodcastArtworkSaveListener implements View.OnClickListener {
    final PodcastArtworkActivity activity;

    PodcastArtworkSaveListener(PodcastArtworkActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        long key = -1;
        String text = this.activity.urlEditText.getText().toString().trim();
        // A blank field, after trimming, keeps key at -1 and resets the sync info to a new
        // CodeLabel; otherwise key is the bitmap id stored for the text.
        if (TextUtils.isEmpty(text)) {
            this.activity.podcast.setSyncInfo(new CodeLabel());
        } else {
            key = this.activity.dataManager.getOrInsertBitmapId(text);
        }
        this.activity.podcast.setThumbnailId(key);
        this.activity.dataManager.updatePodcast(this.activity.podcast);
        EventBroadcaster.artworkUpdate((Context) this.activity, (Long) null);
        this.activity.onBackPressed();
    }
}
