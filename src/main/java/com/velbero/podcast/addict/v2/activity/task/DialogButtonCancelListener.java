/*
 * Dialog button handler that cancels the task with interruption, so the task ends through
 * onTaskCancelled.
 */
package com.velbero.podcast.addict.v2.activity.task;

import android.content.DialogInterface;

class DialogButtonCancelListener implements DialogInterface.OnClickListener {
    final DialogAsyncTask task;

    DialogButtonCancelListener(DialogAsyncTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.cancel(true);
    }
}
