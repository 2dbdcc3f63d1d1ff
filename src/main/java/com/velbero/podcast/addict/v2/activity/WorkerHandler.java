/*
 * Passes worker messages to the activity's controller on the handler's thread.
 */
package com.velbero.podcast.addict.v2.activity;

import android.os.Handler;
import android.os.Message;

class WorkerHandler
        extends Handler {

    final AbstractWorkerActivity activity;


    WorkerHandler(AbstractWorkerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Message 1 tells the controller that its data changed. All other messages are
                // ignored.
                activity.controller.onDataChanged();
                break;
            default:
                break;
        }
    }
}
