/*
 * Button handler that does nothing when clicked; the dialog's own behavior decides whether it
 * closes.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.DialogInterface;

class FilteredEpisodeDismissListener implements DialogInterface.OnClickListener {
    final FilteredEpisodeListActivity activity;

    FilteredEpisodeDismissListener(FilteredEpisodeListActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
