/*
 * Background task that writes the subscriptions to an OPML file and reports the outcome through
 * BackupHelper. doWork turns the boolean write result into 1 or -1, and onTaskFinished picks the
 * success or failure message from that code before the base class finishes the task.
 */
package com.velbero.podcast.addict.v2.activity.task;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.helpers.BackupHelper;
import com.velbero.podcast.addict.v2.util.DateFormatter;
import com.velbero.podcast.addict.v2.util.StorageHelper;

import java.io.File;
import java.util.Date;
import java.util.List;

public class ExportPodcastsTask extends DialogAsyncTask {

	private final String exportPath;
	
	public ExportPodcastsTask() {
        String filename = "PodcastAddict_export_" + DateFormatter.formatForFileName(new Date());
        // The path is fixed once here, so the file that doWork writes is the same one named in the
        // success message and passed to showBackupResult.
        exportPath = StorageHelper.getBackupFolder() + File.separator + filename + ".opml";
	}

    @Override
    public void prepareDialog() {
		if (progressDialog != null) {
            progressDialog.setTitle(null);
            progressDialog.setMessage(message);
		}
	}

	@Override
	protected Long doWork(List... args) {
		super.doWork(args);
        return BackupHelper.writeOpmlFile(exportPath) ? 1L : -1L;
	}

	@Override
	public void onTaskResult(long result) 
	{
	}
 	
    @Override
    protected void onTaskFinished(Long result)
	{
    	if (result == 1) { 
            BackupHelper.showBackupResult(activity, String.format(context.getString(R.string.subscriptionsBackupSuccess), exportPath), exportPath, true);
    	}
    	else {
            BackupHelper.showBackupResult(activity, String.format(context.getString(R.string.backupFailure), "Unkwown"), null, false);
    	}
    	
    	super.onTaskFinished(result);
	}
}
