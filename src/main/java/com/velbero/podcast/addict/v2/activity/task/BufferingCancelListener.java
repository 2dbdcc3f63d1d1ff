/*
 * Cancel-button handler for BufferingTask's dialog: it asks the player service, when present, to
 * stop, and sets the task's cancel flag so the wait loop ends.
 */
package com.velbero.podcast.addict.v2.activity.task;

import android.content.DialogInterface;

class BufferingCancelListener implements DialogInterface.OnClickListener {
    final BufferingTask task;

    BufferingCancelListener(BufferingTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (task.playerService != null) {
            task.playerService.stopAsync();
        }
        task.requestCancel();
    }
}
