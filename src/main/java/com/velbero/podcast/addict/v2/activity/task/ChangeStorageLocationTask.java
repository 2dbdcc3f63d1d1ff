/*
 * Moves the podcast subfolder of one storage root to another in the background and reports the
 * outcome to the screen that started it. The constructor measures the source folder and the
 * destination's free space once, and doWork compares them before touching any file. When there is
 * room, doWork first tries a rename; if that fails, it copies the tree file by file through
 * copyRecursively. copyRecursively adds each file's length to bytesCopied and publishes progress,
 * so updateMessage can show a percentage. onTaskFinished shows a toast only for the
 * not-enough-space code (-2) and passes whether the location changed to a
 * StorageUnitSelectorActivity.
 */
package com.velbero.podcast.addict.v2.activity.task;

import android.util.Log;

import com.a.a.h;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.AbstractActivity;
import com.velbero.podcast.addict.v2.activity.StorageUnitSelectorActivity;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.util.FileTools;
import com.velbero.podcast.addict.v2.util.IoUtils;
import com.velbero.podcast.addict.v2.util.MiscUtils;
import com.velbero.podcast.addict.v2.util.StorageHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Small task to change the storage location.
 * It moves the /podcast folder of the source root folder into the given destination root folder,
 * renaming it when possible and copying it otherwise.
 */
public class ChangeStorageLocationTask extends DialogAsyncTask {

    /**
     * Both paths are fixed at construction as the root plus "/podcast", so nothing outside that
     * subfolder is moved.
     */
    private final String sourcePath;
    private final String destPath;
    /**
     * Measured once in the constructor, so files added to the source later are not counted. It is
     * the divisor of the progress percentage and the reference for the 95% completeness check.
     */
    private final long sourceSize;
    /**
     * doWork treats -1 as unknown free space and skips the space check.
     */
    private final long destFreeSpace;
    /**
     * Set true only when the first secondary storage directory equals the source or destination
     * root. When it is false, a failed rename is passed to h.a as an exception before copying
     * starts.
     */
    private boolean sameStorageUnit = false;
    /**
     * Running total of bytes written by copyRecursively; doWork resets it and updateMessage reads
     * it.
     */
    private long bytesCopied = 0;

    public ChangeStorageLocationTask(String sourceFolder, String destRootFolder) {
        super();
        sourceSize = StorageHelper.getFolderSize(sourceFolder + "/" + "podcast");
        destFreeSpace = StorageHelper.getAvailableSpace(destRootFolder);
        this.sourcePath = sourceFolder + "/" + "podcast";
        this.destPath = destRootFolder + "/" + "podcast";

        // Only the first secondary storage entry is compared, using plain string equality, so a
        // trailing slash in either folder prevents a match.
        if (PodcastAddictApplication.getInstance().hasSecondaryStorage()) {
            String fallbackFolder = PodcastAddictApplication.getInstance().getSecondaryStorageDirs().get(0);
            if (fallbackFolder.equals(sourceFolder) || fallbackFolder.equals(destRootFolder)) {
                sameStorageUnit = true;
            }
        }
    }

    @Override
    public void prepareDialog() {
        if (progressDialog != null && activity != null) {
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setTitle(((AbstractActivity) activity).getString(R.string.filesCopyInProgress, ""));
            progressDialog.setMessage(((AbstractActivity) activity).getString(R.string.filesCopyInProgressHaltingWarning, "\n\n" +
                    ((AbstractActivity) activity).getString(R.string.please_wait)));
        }
    }

    @Override
    protected void updateMessage(String... progress) {
        super.updateMessage(progress);
        if (progressDialog != null) {
            // Guarded because sourceSize is the divisor. Example: 262,144,000 of 1,048,576,000
            // bytes copied gives 26,214,400,000 / 1,048,576,000 = 25, shown as "25%". The
            // multiplication happens on longs before the int cast.
            if (sourceSize > 0) {
                String progressStr = (int) (bytesCopied * 100 / sourceSize) + "%";
                progressDialog.setMessage(context.getString(R.string.filesCopyInProgressHaltingWarning, "\n\n" + progressStr + "\n\n" + context.getString(R.string.please_wait)));
            }
            progressDialog.show();
        }
    }

    @Override
    protected Long doWork(List... params) {
        super.doWork(params);

        // Result codes: 1 when the move finished or when there is nothing to move (sourceSize 0),
        // -2 when space is short, and -1 when copying threw.
        long result = 1;
        publishProgress();

        bytesCopied = 0;

        if (sourceSize != 0) {
            // A value of -1 means the free space is unknown, so the move goes ahead. Otherwise
            // free space must be strictly larger than the folder: 500 MB free for a 500 MB folder
            // gives -2.
            if (destFreeSpace != -1 && destFreeSpace <= sourceSize) {
                result = -2;
            } else {
                File sourcePathFile = new File(sourcePath);
                FileTools.createDirectory(sourcePathFile);

                File destPathFile = new File(destPath);
                // First try rename
                if (!sourcePathFile.renameTo(destPathFile)) {
                    // Rename failed: fall back to copying the files
                    if (!sameStorageUnit) {
                        h.a(new Exception("Failed to change the storage location while remaining on the same memory unit... From: " + sourcePath + " => to: " + destPath));
                    }

                    // An IOException from any file aborts the copy with result -1. The original
                    // folder is left in place, because deletion happens only after the size check
                    // below.
                    try {
                        // Copy => delete original location
                        copyRecursively(sourcePathFile, destPathFile);

                        // The copy is measured on disk rather than trusted from bytesCopied.
                        // Example: a 1,000 MB source copied as 960 MB passes the 950 MB threshold
                        // and the original is deleted. At 940 MB the original is kept and the
                        // mismatch is only logged, while the result stays 1.
                        long destSize = StorageHelper.getFolderSize(destPath);

                        // Tolerate a small size difference between the original folder and its copy
                        if (destSize > 0.95 * sourceSize) {
                            // The copy looks complete: delete the original folder
                            StorageHelper.deleteRecursively(sourcePath);
                        } else {
                            String errorMessage = "Storage location modification seems succesful, but new location is " +
                                    MiscUtils.formatGigaOrMega((double) destSize) + " where it should be at least " +
                                    MiscUtils.formatGigaOrMega((double) sourceSize);
                            Log.e("ChangeStorageLocationTask", errorMessage);
                            h.a(new Exception(errorMessage));
                        }
                    } catch (IOException e) {
                        Log.e("ChangeStorageLocationTask", "Failed to move downloaded episodes..." + MiscUtils.getErrorMessage(e));
                        h.a(e);
                        result = -1;
                    }
                }
            }
        }

        return result;
    }

    @Override
    protected void onTaskFinished(Long result) {
        // Only result 1 counts as a changed location. A -1 gets no toast here, but the activity is
        // still told that the location did not change.
        boolean destinationChanged = false;
        if (1 == result) {
            destinationChanged = true;
        } else if (-2 == result) {
            ActivityHelper.showToast(context, context.getString(R.string.notEnoughFreeSpaceFailure));
        }

        // The dialog is dismissed and cleared only while the activity is not finishing.
        // onStorageLocationChanged is called either way when the activity is a
        // StorageUnitSelectorActivity, all under the inherited lock.
        synchronized (lock) {
            if (!((AbstractActivity) activity).isFinishing()) {
                if ((progressDialog != null)) {
                    if (progressDialog.isShowing()) {
                        // dismiss() can throw when the dialog's window is gone. The exception is
                        // swallowed so that the callback below still runs.
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            //Ok, we catch
                        }
                    }
                    progressDialog = null;
                }
            }

            // Notify UI that storage modification is done
            if (activity instanceof StorageUnitSelectorActivity) {
                ((StorageUnitSelectorActivity) activity).onStorageLocationChanged(destinationChanged);
            }
        }
    }

    /**
     * Nothing to do here, because onTaskFinished already shows the toast and notifies the
     * activity.
     */
    @Override
    public void onTaskResult(long result) {
        // Can be empty...
    }

    /**
     * Recursively copy Directory.
     *
     * @param source      source of the copy
     * @param destination destination of the copy
     * @throws IOException in case of I/O failure
     */
    private void copyRecursively(File source, File destination) throws IOException {
        // Directories are recreated and walked child by child; anything else is copied as a file,
        // so bytesCopied counts file contents only.
        if (source.isDirectory()) {
            FileTools.createDirectory(destination);
            String files[] = source.list();
            for (String file : files) {
                File srcFile = new File(source, file);
                File destFile = new File(destination, file);
                copyRecursively(srcFile, destFile);
            }
        } else {
            FileInputStream in = new FileInputStream(source);
            try {
                FileOutputStream out = new FileOutputStream(destination);
                try {
                    FileTools.copyStream(in, out);
                    // The length comparison catches a short copy. The thrown IOException passes up
                    // through every recursion level to doWork, which sets result -1.
                    if (source.length() != destination.length()) {
                        throw new IOException("Failed to copy full contents from '" +
                                source.getAbsolutePath() + "' to '" + destination.getAbsolutePath() + "'");
                    }
                    // The source timestamp is carried over to the copy.
                    destination.setLastModified(source.lastModified());
                    // Progress is published once per finished file, so a single large file shows
                    // no movement until it completes.
                    bytesCopied += source.length();
                    publishProgress();
                } finally {
                    // The nested finally blocks close the output first and the input last, even
                    // when the copy or the length check throws.
                    IoUtils.closeStream(out, true);
                }
            } finally {
                IoUtils.closeQuietly(in);
            }
        }
    }
}
