/*
 * Confirm-button handler that flags a restore as in progress on the application and then runs a
 * FullRestoreTask for the chosen file.
 */
package com.velbero.podcast.addict.v2.helpers;

import android.app.Activity;
import android.content.DialogInterface;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.activity.task.FullRestoreTask;

class RestoreConfirmListener implements DialogInterface.OnClickListener {
    private final String filePath;
    private final Activity activity;

    RestoreConfirmListener(Activity activity, String filePath) {
        this.activity = activity;
        this.filePath = filePath;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The flag is set before the task is queued, so it is already set when the task starts.
        PodcastAddictApplication.getInstance().setRestoreInProgress(true);
        FullRestoreTask restoreTask = new FullRestoreTask(activity, filePath);
        ActivityHelper.executeTaskWithId(restoreTask, -1l);
    }
}
