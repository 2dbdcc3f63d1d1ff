/*
 * Handles the dialog's cancel event by cancelling the task with interruption, the same as the
 * cancel button does.
 */
package com.velbero.podcast.addict.v2.activity.task;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
    final DialogAsyncTask task;

    DialogCancelListener(DialogAsyncTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancel(true);
    }
}
