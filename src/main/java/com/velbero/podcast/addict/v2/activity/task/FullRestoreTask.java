/*
 * Restores preferences and the database from a .backup zip, then guides the user through the next
 * step. doInBackground cancels background tasks and unzips into a fresh folder under the cache
 * directory, or next to the backup file if that fails. It restores preferences, then the database,
 * from the extracted files and deletes them. onPostExecute maps -1 to an invalid-file dialog and 0
 * to a failure dialog. On 1 it checks the download folder and shows either the redownload question
 * or a storage folder prompt.
 */
package com.velbero.podcast.addict.v2.activity.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.a.a.h;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.BackupHelper;
import com.velbero.podcast.addict.v2.util.FileTools;
import com.velbero.podcast.addict.v2.util.StorageHelper;
import com.velbero.podcast.addict.v2.util.TextHelper;
import com.velbero.podcast.addict.v2.util.ThreadHelper;

import java.io.File;

public class FullRestoreTask extends AsyncTask<Long, String, Long> {

    private final ProgressDialog progressDialog;
    final Activity activity;
    private final String backupFilePath;

    public FullRestoreTask(Activity activity, String backupFilePath) {
        super();
        this.activity = activity;
        this.backupFilePath = backupFilePath;

        this.progressDialog = new ProgressDialog(activity);
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setTitle(this.activity.getString(R.string.restoreInProgress));
        this.progressDialog.setMessage(this.activity.getString(R.string.please_wait));
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
        if (progress != null && progress.length > 0) {
            progressDialog.setMessage(progress[0]);
        }
        progressDialog.show();
    }

    @Override
    protected Long doInBackground(Long... params) {
        long result = 0;

        // An empty path leaves result 0, which onPostExecute shows as a restore failure.
        if (activity != null && !TextUtils.isEmpty(backupFilePath)) {
            // The empty update shows the dialog with its please-wait text before the slower steps
            // begin.
            publishProgress();
            // Background tasks are cancelled before any restore step runs.
            PodcastAddictApplication.getInstance().cancelBackgroundTasks();

            publishProgress(activity.getString(R.string.unCompressBackup));
            String rootFolder = "";
            boolean backupRestored = false;
            File cacheDir = activity.getCacheDir();
            if (cacheDir != null) {
                // A timestamp subfolder keeps each restore attempt separate inside the cache
                // directory.
                rootFolder = cacheDir.getAbsolutePath() + File.separator + System.currentTimeMillis();
                FileTools.createDirectory(rootFolder);
                backupRestored = FileTools.unzipFiles(backupFilePath, rootFolder);
            }

            // Fallback: when there is no cache directory or unzipping there failed, the archive is
            // extracted into the folder that holds the backup file itself.
            if ((cacheDir == null) || (!backupRestored)) {
                rootFolder = new File(backupFilePath).getParent();
                backupRestored = FileTools.unzipFiles(backupFilePath, rootFolder);
            }

            // Both paths follow rootFolder, so they point into whichever folder the last unzip
            // attempt used.
            String preferencePath = rootFolder + File.separator + BackupHelper.preferencesFileName;
            String databasePath = rootFolder + File.separator + "podcastAddict.db";

            if (backupRestored) {
                // restore preferences
                if (new File(preferencePath).exists()) {
                    publishProgress(activity.getString(R.string.restoreSettings));
                    BackupHelper.restorePreferences(activity, preferencePath);
                    // A fixed two-second pause separates writing the preferences from reloading
                    // them with initPreferences(true) and resetting the podcast folder.
                    ThreadHelper.sleep(2000);
                    PodcastAddictApplication.getInstance().initPreferences(true);
                    StorageHelper.resetPodcastFolder();
                }

                // restore database
                if (new File(databasePath).exists()) {
                    publishProgress(activity.getString(R.string.restoreDatabase));
                    // A failed database restore leaves result at 0, which shows the failure dialog.
                    if (PodcastAddictApplication.getInstance().getDatabase().restoreDatabase(activity, databasePath)) {
                        result = 1;
                    }
                } else {
                    // An archive without a database file counts as invalid (-1), even when
                    // preferences were restored above.
                    result = -1;
                }

                // cleaning unzipped files
                new File(preferencePath).delete();
                new File(databasePath).delete();
                // The folder is removed only when empty. In the fallback case rootFolder is the
                // backup file's own folder, which still holds the backup, so it stays.
                new File(rootFolder).delete(); //Can only delete if empty...
            } else {
                result = -1;
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(Long result) {
        // The progress dialog is dismissed before any result dialog is built.
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (activity != null) {
            // -1 shows the invalid-file dialog; a result of 0 shows the restore failure dialog.
            if (result <= 0) {
                // Example: result -1 shows invalidBackupFile and result 0 shows
                // fullRestoreFailure; both share the restore title and a yes button.
                String message = (result == -1 ? activity.getString(R.string.invalidBackupFile) : activity.getString(R.string.fullRestoreFailure));
                new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.restore)).setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(message).setPositiveButton(activity.getString(R.string.yes), new DisableSettingClickListener(FullRestoreTask.this))
                        .create().show();

            } else if (result == 1) {
                boolean folderValid = isDownloadFolderValid();
                if (folderValid) {
                    showRestoreSuccessDialog(activity);
                } else {
                    showStorageFolderDialog();
                }
            }
        }
    }

    private void showStorageFolderDialog() {
        // The dialog is non-cancelable, so the user must press OK. With secondary storage it asks
        // the user to pick a storage folder; otherwise it warns about an invalid download folder.
        new AlertDialog.Builder(activity).setCancelable(false).setTitle(activity.getString(R.string.storageFolder))
                .setIcon(android.R.drawable.ic_dialog_alert).setMessage(activity.getString(PodcastAddictApplication.getInstance().hasSecondaryStorage() ? R.string.askToSelectStorageFolder : R.string.warnAboutInvalidDownloadFolder))
                .setPositiveButton(activity.getString(R.string.ok), new EnableSettingClickListener(FullRestoreTask.this)).create().show();
    }

    /**
     * Returns true only when there is no secondary storage and the preferred download folder
     * exists. With secondary storage it returns false, which leads to the storage folder dialog.
     */
    private boolean isDownloadFolderValid() {
        boolean result = false;

        // Check if the selected download folder still exists
        String downloadFolder = AppPreferences.getDownloadFolder();
        try {
            if (!PodcastAddictApplication.getInstance().hasSecondaryStorage()) {
                if (FileTools.isFilePresent(downloadFolder)) {
                    result = true;
                }
            }
        } catch (Exception e) {
            h.a(e);
        }

        Log.d("FullBackupTask", "Check if download folder exists: " + TextHelper.nullToEmpty(downloadFolder) + " => " + result);

        return result;
    }

    /**
     * Static so it can be shown from any context. setCancelable(false) forces a choice between the
     * ResetDataClickListener and ConfirmResetClickListener buttons.
     */
    public static void showRestoreSuccessDialog(Context context) {
        if (context != null) {
            AlertDialog dialog = new AlertDialog.Builder(context).setTitle(context.getString(R.string.restore)).setIcon(android.R.drawable.ic_dialog_info).setCancelable(false)
                    .setMessage(context.getString(R.string.fullRestoreSuccessRedownloadEpisodes))
                    .setPositiveButton(context.getString(R.string.yes), new ResetDataClickListener(context))
                    .setNegativeButton(context.getString(R.string.no), new ConfirmResetClickListener(context)).create();
            dialog.show();
        }
    }
}
