package com.velbero.podcast.addict.v2.activity.task;

import android.content.Context;
import android.content.DialogInterface;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;

/**
 * Dialog button handler that wipes the database, clears the restore-in-progress flag, then exits
 * the app using the stored context.
 */
class ResetDataClickListener implements DialogInterface.OnClickListener {

    private final Context context;

    ResetDataClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The reset comes first, so the flag is cleared and the app exits only after
        // resetInProgressDownloads returns.
        PodcastAddictApplication.getInstance().getDatabase().resetInProgressDownloads();
        PodcastAddictApplication.getInstance().setRestoreInProgress(false);
        PodcastAddictApplication.getInstance().exitApp(context);
    }
}
