/*
 * Positive-button listener for the removable-storage warning. It records on the application
 * instance that the warning was accepted, then closes the dialog.
 */
package com.velbero.podcast.addict.v2.util;

import android.content.DialogInterface;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;

class StorageWarningListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int item) {
        PodcastAddictApplication.getInstance().setStorageWarningAccepted(true);
        dialog.dismiss();
    }
}
