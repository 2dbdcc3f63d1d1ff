/*
 * Back button on the artwork screen; behaves like the system back key by calling onBackPressed.
 */
package com.velbero.podcast.addict.v2.activity;

import android.view.View;

class PodcastArtworkBackListener implements View.OnClickListener {
    final PodcastArtworkActivity activity;

    PodcastArtworkBackListener(PodcastArtworkActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.onBackPressed();
    }
}
