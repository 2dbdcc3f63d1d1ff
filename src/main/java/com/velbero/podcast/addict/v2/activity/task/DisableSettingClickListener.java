/*
 * Dialog button handler that clears the application's restore-in-progress flag and then dismisses
 * the dialog, leaving the app running, unlike the confirm-reset handler that exits.
 */
package com.velbero.podcast.addict.v2.activity.task;

import android.content.DialogInterface;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;

class DisableSettingClickListener implements DialogInterface.OnClickListener {

    final FullRestoreTask host;

    DisableSettingClickListener(FullRestoreTask host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PodcastAddictApplication.getInstance().setRestoreInProgress(false);
        dialog.dismiss();
    }
}
