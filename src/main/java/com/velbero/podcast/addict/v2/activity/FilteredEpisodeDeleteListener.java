package com.velbero.podcast.addict.v2.activity;

import android.content.DialogInterface;

import java.util.List;

class FilteredEpisodeDeleteListener implements DialogInterface.OnClickListener {
    final FilteredEpisodeListActivity activity;
    private final List episodes;

    FilteredEpisodeDeleteListener(FilteredEpisodeListActivity activity, List episodes) {
        this.activity = activity;
        this.episodes = episodes;
    }

    /**
     * Same behavior as the confirm listener: the button index is ignored and the downloads of the
     * captured episode list are cancelled.
     */
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.cancelDownloads(this.episodes);
    }
}
