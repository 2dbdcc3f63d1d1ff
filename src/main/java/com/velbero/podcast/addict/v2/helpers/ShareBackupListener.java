/*
 * Share-button handler for a backup dialog that dismisses the dialog and hands the backup file to
 * ShareHelper.shareFile, with a title, subject and body taken from string resources.
 */
package com.velbero.podcast.addict.v2.helpers;

import android.content.Context;
import android.content.DialogInterface;

import com.velbero.podcast.addict.v2.R;

class ShareBackupListener implements DialogInterface.OnClickListener {
    private final String filePath;
    private final Context context;

    ShareBackupListener(Context context, String filePath) {
        this.context = context;
        this.filePath = filePath;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ShareHelper.shareFile(context,
                context.getString(R.string.shareBackupFile),
                context.getString(R.string.shareBackupFileSubject),
                context.getString(R.string.shareBackupFileBody),
                filePath);
    }
}
