/*
 * Deletes cached thumbnails in a background AsyncTask while an indeterminate, non-cancelable
 * dialog is shown. The untyped AsyncTask callbacks forward to typed helpers: doInBackground to
 * deleteThumbnails, onProgressUpdate to update and onPostExecute to onCleanupFinished.
 * deleteThumbnails stores the deleted-file count in a field and returns the size figure.
 * onCleanupFinished formats both into a toast, refreshes a preferences screen and closes the
 * dialog.
 */
package com.velbero.podcast.addict.v2.activity.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Pair;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.PreferencesActivity;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.util.MiscUtils;
import com.velbero.podcast.addict.v2.f.bitmap.BitmapHelper;

public class ThumbnailCleanupTask extends AsyncTask {

    /**
     * Set in deleteThumbnails before the result is returned, so onCleanupFinished can read it
     * alongside the size.
     */
    private long deletedCount = 0;
    private final Activity activity;
    private final ProgressDialog progressDialog;

	@Override
	protected void onPostExecute(Object result) {
		onCleanupFinished((Long) result);
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		update((String[]) values);
	}

	public ThumbnailCleanupTask(Activity activity) {
        this.activity = activity;

        // Without an activity no dialog is built, and onCleanupFinished later shows no toast.
        if (this.activity == null) {
			progressDialog = null;
        } else {
			// Prepare the progress dialog
			progressDialog = new ProgressDialog(activity);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.setTitle(this.activity.getString(R.string.deletion));
			progressDialog.setMessage(this.activity.getString(R.string.thumbnailsCleanupInProgress));
		}
	}

	protected void update(String... messages) {
	    super.onProgressUpdate(messages);
        if (progressDialog != null) {
            // The dialog appears through the progress callback, which the empty publishProgress at
            // the start of the work triggers.
            progressDialog.show();
        }
    }

	@Override
	protected Object doInBackground(Object[] message) {
		return deleteThumbnails((Long[]) message);
	}
	
	protected Long deleteThumbnails(Long... message) {
		// Update the screen
		publishProgress(new String[0]);

		// Delete the files
        Pair result = BitmapHelper.cleanCache(false, true);
        // The pair's first value is kept as the deleted count for the toast, and the second is
        // returned as the size that onCleanupFinished formats.
        deletedCount = (Long) result.first;

		return (Long) result.second;
	}
	
	protected void onCleanupFinished(Long result) {
		super.onPostExecute(result);
		if (activity != null) {

			// create a toast message with the result
			String GB = MiscUtils.formatGigaOrMega((double) result);
			// The toast combines the deleted count with the size formatted in gigabytes or
			// megabytes.
			ActivityHelper.showToast(activity, String.format(activity.getString(R.string.thumbnailsCleanupStatus), deletedCount, GB));

			// Refresh the preferences screen
			if (activity instanceof PreferencesActivity) {
				((PreferencesActivity) activity).updateThumbnailSummary();
			}

			// close the dialog
			if (progressDialog != null) {
				// The dismiss is skipped when the activity is finishing or the dialog is not
				// showing.
				if (!activity.isFinishing() && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}
	}
}
