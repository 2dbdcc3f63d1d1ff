/*
 * Positive-button handler for a confirmation dialog: closes it, then passes the stored task and
 * its list of items to ActivityHelper.replaceFragment.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.DialogInterface;

import com.velbero.podcast.addict.v2.activity.task.DialogAsyncTask;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;

import java.util.List;

class DialogConfirmListener implements DialogInterface.OnClickListener {
    final AbstractActivity activity;
    private final DialogAsyncTask action;
    private final List episodes;

    DialogConfirmListener(AbstractActivity activity, DialogAsyncTask action, List episodes) {
        this.activity = activity;
        this.action = action;
        this.episodes = episodes;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Dismissed first so the dialog is gone before replaceFragment runs with the stored action
        // and episodes.
        dialog.dismiss();
        ActivityHelper.replaceFragment(this.activity, this.action, this.episodes);
    }
}
