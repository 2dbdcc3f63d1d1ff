/*
 * Creates a single zipped backup of the preferences and the database in the backup folder.
 * doInBackground exports each part, zips whatever was exported into a timestamped .backup file,
 * then deletes the loose copies. Each stage publishes a message that onProgressUpdate puts in the
 * dialog. onPostExecute shows the backup path on success, or a generic failure, through
 * BackupHelper.showBackupResult.
 */
package com.velbero.podcast.addict.v2.activity.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.a.a.h;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.helpers.BackupHelper;
import com.velbero.podcast.addict.v2.util.DateFormatter;
import com.velbero.podcast.addict.v2.util.FileTools;
import com.velbero.podcast.addict.v2.util.MiscUtils;
import com.velbero.podcast.addict.v2.util.StorageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FullBackupTask extends AsyncTask<Long, String, Long> {

    private final ProgressDialog progressDialog;
    private final Context context;
    /**
     * Set only after the database export succeeds; onPostExecute reads it for the success message.
     */
    private String backupFilePath = null;

    public FullBackupTask(Context context) {
        super();
        this.context = context;

        // Requires a non-null context, since the dialog is built from it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(this.context.getString(R.string.backupInProgress));
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
        if (progress != null && progress.length > 0) {
            progressDialog.setMessage(progress[0]);
        }
        // Every update, including one without text, shows the dialog, so the first publishProgress
        // makes it appear.
        progressDialog.show();
    }

    @Override
    protected Long doInBackground(Long... params) {
        long result = 0;

        if (context != null) {
            publishProgress(context.getString(R.string.backupSettings));

            List<String> filesToZip = new ArrayList<>(2);
            String rootFolder = StorageHelper.getBackupFolder();
            // The zip and cleanup steps use these fixed paths inside the backup folder.
            String preferencePath = rootFolder + File.separator + BackupHelper.preferencesFileName;
            String databasePath = rootFolder + File.separator + "podcastAddict.db";

            // A failed preference backup does not stop the task; the zip then holds only the
            // database.
            if (BackupHelper.backupPreferences(context)) {
                filesToZip.add(preferencePath);
            }

            publishProgress(context.getString(R.string.backupDatabase));
            // The database export is required. If it fails, result stays 0 and nothing is zipped,
            // even when the preferences were saved.
            if (PodcastDatabase.exportDatabase(context, rootFolder)) {
                filesToZip.add(databasePath);
                // The file name embeds the current time through DateFormatter.formatForFileName,
                // so repeated backups get separate files.
                backupFilePath = rootFolder + File.separator + "PodcastAddict_" + DateFormatter.formatForFileName(new Date()) + ".backup";
                publishProgress(context.getString(R.string.compressBackup));
                if (FileTools.zipFiles(backupFilePath, filesToZip)) {
                    // Success rests on zipping alone. A failure to delete the loose files below is
                    // logged but does not change the result.
                    result = 1;
                    // Cleaning the non zipped files
                    try {
                        new File(preferencePath).delete();
                        new File(databasePath).delete();
                    } catch (Exception e) {
                        Log.e("FullBackupTask", "Failed to delete unzipped files: " + MiscUtils.getErrorMessage(e));
                        h.a(e);
                    }
                }
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(Long result) {
        if (context != null) {
            if (result == 1) {
                String message = String.format(context.getString(R.string.fullBackupSuccess), backupFilePath);
                BackupHelper.showBackupResult(context, message, backupFilePath, true);
            } else {
                // The failure reason is fixed placeholder text, and no file path is passed on.
                String message = String.format(context.getString(R.string.backupFailure), "Unkwown");
                BackupHelper.showBackupResult(context, message, null, false);
            }
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
