package com.velbero.podcast.addict.v2.activity;

import android.content.DialogInterface;

import java.util.List;

class FilteredEpisodeConfirmListener implements DialogInterface.OnClickListener {
    final FilteredEpisodeListActivity activity;
    private final List episodes;

    FilteredEpisodeConfirmListener(FilteredEpisodeListActivity activity, List episodes) {
        this.activity = activity;
        this.episodes = episodes;
    }

    /**
     * The button index is ignored: any click dismisses the dialog, then cancels the downloads of
     * the episodes captured at construction.
     */
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.cancelDownloads(this.episodes);
    }
}
