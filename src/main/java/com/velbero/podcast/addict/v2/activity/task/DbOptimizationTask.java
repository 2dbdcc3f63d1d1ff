/*
 * Runs an analyze-and-vacuum pass on the app database in the background, and refuses to start when
 * the battery level fraction is below 0.4. When an activity is given, the constructor builds an
 * indeterminate, non-cancelable dialog, and doInBackground shows it through publishProgress.
 * doInBackground records the database size before optimizing. onPostExecute measures again to
 * report the space saved in an alert, or falls back to a toast.
 */
package com.velbero.podcast.addict.v2.activity.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.util.BatteryUtils;

public class DbOptimizationTask extends AsyncTask<Long, String, Long> {

    /**
     * Result codes returned by doInBackground and compared in onPostExecute.
     */
    private final long successCode = 1;
    private final long failureCode = 2;
    /**
     * Compared against the battery level fraction in doInBackground; 0.4 matches the 40% printed
     * in the low-battery toast.
     */
    private final double minFreeSpaceRatio = 0.4;

    private final ProgressDialog progressDialog;
    private final Activity activity;

    /**
     * Stays -1 when the battery check fails. Any value not above 0 makes onPostExecute use the
     * plain toast instead of the size dialog.
     */
    private long sizeBefore = -1;

    public DbOptimizationTask(Activity activity) {
        super();
        this.activity = activity;

        // Without an activity no dialog is created, and onPostExecute then shows nothing at all.
        if (this.activity != null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            this.progressDialog.setTitle(this.activity.getString(R.string.optimInProgress));

            String message = this.activity.getString(R.string.optimInProgressHaltingWarning) + "\n\n" +
                    this.activity.getString(R.string.please_wait);
            this.progressDialog.setMessage(message);
        } else {
            progressDialog = null;
        }
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);

        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    @Override
    protected Long doInBackground(Long... params) {
        long result = successCode;

        double batteryLevel = BatteryUtils.getBatteryLevelFraction();
        // Example: a level of 0.35 returns failureCode without touching the database; 0.4 or more
        // goes ahead.
        if (batteryLevel >= minFreeSpaceRatio) {
            // This empty progress update is what shows the dialog, through onProgressUpdate.
            publishProgress();

            // Measure the database size before the optimization
            sizeBefore = PodcastAddictApplication.getInstance().getDatabase().getDatabaseSize(activity);

            PodcastAddictApplication.getInstance().getDatabase().analyzeAndVacuum();
        } else {
            result = failureCode;
        }

        return result;
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);
        if (activity != null) {
            if (result == successCode) {
                // AlertDialog to display the size difference
                boolean displayToast = true;
                long sizeAfter;
                // The second size is read only when the first is positive. The message gets
                // (sizeBefore - sizeAfter) / 1000 with integer division: 5,000,000 before and
                // 3,000,000 after gives 2000.
                if (sizeBefore > 0 && (sizeAfter = PodcastAddictApplication.getInstance().getDatabase().getDatabaseSize(activity)) > 0) {
                    displayToast = false;
                    new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.success)).setIcon(android.R.drawable.ic_dialog_info)
                            .setMessage(activity.getString(R.string.dbOptimizationSuccessMessage, (sizeBefore - sizeAfter) / 1000))
                            .setNeutralButton(activity.getString(R.string.ok), new OptimizationDismissListener(this)).create().show();
                }

                // Fallback to Toast
                if (displayToast) {
                    ActivityHelper.showToast(activity, activity.getString(R.string.dbOptimDone));
                }
            } else {
                ActivityHelper.showToast(activity, activity.getString(R.string.batteryLevelWarning) + " " + 40.0 + "%");
            }

            // The progress dialog is dismissed last, after the result dialog or toast, and only
            // while the activity is not finishing.
            if (progressDialog != null && !activity.isFinishing() && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
