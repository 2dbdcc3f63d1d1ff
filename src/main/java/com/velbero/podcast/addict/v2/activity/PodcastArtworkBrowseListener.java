package com.velbero.podcast.addict.v2.activity;

import android.content.Intent;
import android.view.View;

import com.velbero.podcast.addict.v2.util.StorageHelper;

class PodcastArtworkBrowseListener implements View.OnClickListener {
    final PodcastArtworkActivity activity;

    PodcastArtworkBrowseListener(PodcastArtworkActivity activity) {
        this.activity = activity;
    }

    /**
     * The root folder defaults to the podcast folder and is replaced by getFeedUrl() when the
     * podcast isVirtual. The result comes back with request code 1001.
     */
    public void onClick(View view) {
        String path = StorageHelper.getPodcastFolder();
        if (this.activity.podcast.isVirtual()) {
            path = this.activity.podcast.getFeedUrl();
        }
        Intent intent = new Intent(this.activity, BitmapFileBrowserActivity.class);
        intent.putExtra("rootFolder", path);
        this.activity.startActivityForResult(intent, 1001);
    }
}
