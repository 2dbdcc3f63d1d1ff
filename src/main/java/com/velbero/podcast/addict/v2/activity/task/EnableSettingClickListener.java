/*
 * Dialog button handler that dismisses the dialog and then opens the preferences screen from the
 * activity of the FullRestoreTask it was built with, passing true as the flag.
 */
package com.velbero.podcast.addict.v2.activity.task;

import android.content.DialogInterface;

import com.velbero.podcast.addict.v2.helpers.ActivityHelper;

class EnableSettingClickListener implements DialogInterface.OnClickListener {

    final FullRestoreTask host;

    EnableSettingClickListener(FullRestoreTask host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ActivityHelper.openPreferencesWithFlag(host.activity, true);
    }
}
