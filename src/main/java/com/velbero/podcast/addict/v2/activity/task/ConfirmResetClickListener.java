/*
 * Dialog button handler that dismisses the dialog, clears the application's restore-in-progress
 * flag and then exits the app, using the context passed at construction.
 */
package com.velbero.podcast.addict.v2.activity.task;

import android.content.Context;
import android.content.DialogInterface;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;

class ConfirmResetClickListener implements DialogInterface.OnClickListener {

    private final Context context;

    ConfirmResetClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        PodcastAddictApplication.getInstance().setRestoreInProgress(false);
        PodcastAddictApplication.getInstance().exitApp(context);
    }
}
