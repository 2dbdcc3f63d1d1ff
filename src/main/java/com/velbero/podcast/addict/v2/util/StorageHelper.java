package com.velbero.podcast.addict.v2.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.a.a.h;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.Podcast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility class used to return the files path
 * 
 */
public class StorageHelper {

    public static final String externalStoragePath = Environment.getExternalStorageDirectory().getPath();

    /**
     * Cache for getPodcastFolder. Null means not yet computed, and "" means no download folder is
     * set.
     */
    private static String podcastFolder = null;

    /**
     * Returns the Episode file associated to its Podcast, if any
     * 
     * @return File : the Episode file or null if none
     */
    public static File getEpisodeFile(Podcast podcast, Episode episode) {
        File file = null;
        if (podcast != null && episode != null) {
            if (podcast.isVirtual()) {
                // Files opened from outside the app (the standalone podcast) keep the file path in
                // the episode localFileName. The path is used as is when it equals the download URL, and taken
                // relative to the podcast folder otherwise. An empty localFileName gives null.
                if (PodcastHelper.isStandalonePodcast(podcast.getKey())) {
                    if (!TextUtils.isEmpty(episode.getLocalFileName())) {
                        if (episode.getLocalFileName().equals(episode.getDownloadUrl())) {
                            file = new File(episode.getLocalFileName());
                        } else {
                            file = new File(getPodcastFolder() + "/" + episode.getLocalFileName());
                        }
                    }
                } else {
                    file = new File(podcast.getFeedUrl() + "/" + episode.getDownloadUrl());
                }
            } else {
                file = getPodcastFile(podcast.getSlug(), episode.getLocalFileName());
            }
        }
        return file;
    }

    /**
     * Returns the requested podcast file
     * 
     * @param podcastName
     * @param fileName
     * @return File : the episode file or null if none
     */
    public static File getPodcastFile(String podcastName, String fileName) {
        File file = null;
        // Returns null if either name is empty or there is no podcast folder. The podcast's
        // subfolder is created as a side effect.
        if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(podcastName)) {
            String podcastFolder = getPodcastFolder();
            if (!TextUtils.isEmpty(podcastFolder)) {
                podcastFolder = podcastFolder + "/" + podcastName;
                File folder = new File(podcastFolder);
                FileTools.createDirectory(folder);
                file = new File(folder, fileName);
            }
        }
        return file;
    }

    /**
     * Returns the directory based on the passed name if not null
     * 
     * @param directoryName
     * @return File the found or created directory
     */
    public static File getDirectory(String directoryName) {
        File directory = null;
        if (!TextUtils.isEmpty(directoryName)) {
            directory = new File(directoryName);
            FileTools.createDirectory(directory);
        }
        return directory;
    }

    /**
     * Returns the list of secondary storages supported by the device if any
     */
    @SuppressLint("NewApi")
    public static List getSecondaryStorageDirs(Context context) {
        List dirs = new ArrayList();
        // Before KitKat, or with a null context, the list is always empty.
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                File directories[] = context.getExternalFilesDirs(null);
                if (directories != null && directories.length > 1) {
                    // Index 0 is the primary external storage, so only later entries count as
                    // secondary. Null entries are skipped.
                    for (int i = 1; i < directories.length; i++) {
                        File dir = directories[i];
                        if (dir != null) {
                            // A failure on one volume is reported without dropping the remaining
                            // ones.
                            try {
                                FileTools.createDirectory(dir);
                                dirs.add(dir.getAbsolutePath());
                            } catch (Exception e) {
                                h.a(e);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                h.a(e);
            }
        }

        return dirs;
    }

    public static String getPreferredStorageFolder() {
        String result = null;
        try {
            if (PodcastAddictApplication.getInstance().hasSecondaryStorage()) {
                List dirs = PodcastAddictApplication.getInstance().getSecondaryStorageDirs();
                // Only the first secondary directory is considered. Null is returned unless it is
                // writable after creation.
                String path = (String) dirs.get(0);
                File folder = new File(path);
                FileTools.createDirectory(folder);
                if (folder.canWrite()) {
                    result = folder.getAbsolutePath();
                }
            }
        } catch (Exception e) {
            h.a(e);
        }
        return result;
    }

    /**
     * Get the external app file directory.
     * 
     * @param context the instance of the context
     * @return the app specific folder on the external storage, or null if not available
     */
    public static String getExternalFilesPath(Context context) {
        String result = null;
        try {
            File dir = null;
            if (context != null) {
                dir = context.getExternalFilesDir(null);
            }

            if (dir != null) {
                result = dir.getPath();
            } else {
                // Fallback when the app-specific directory is null: a "PodcastAddict" folder at
                // the external storage root, used only while storage is mounted.
                String state = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(state)) {
                    File sdcard = Environment.getExternalStorageDirectory();
                    if (sdcard != null) {
                        File folder = new File(sdcard, "PodcastAddict");
                        FileTools.createDirectory(folder);
                        result = folder.getPath();
                        h.a(new Exception("DEBUG: context.getExternalFilesDir(null) is returning a null with a mounted state..."));
                    } else {
                        h.a(new Exception("Environment.getExternalStorageDirectory() is returning a null file..."));
                    }
                } else {
                    h.a(new Exception("Context.getExternalFilesDir() is returning a null file... State: " + TextHelper.nullToEmpty(state)));
                }
            }
        } catch (Exception e) {
            h.a(e);
        }
        return result;
    }

    /**
     * Get the specific path where to store files on external storage
     * 
     * @param context the instance of the context
     * @return the path where to store files on external storage
     */
    public static String getStoragePath(Context context) {
        return getExternalFilesPath(context);
    }

    /**
     * Compute if the download can be started based on the available space of the download folder
     * 
     * @param size, the size of the download
     * @return true if download is possible
     */
    public static boolean hasEnoughSpace(long size, boolean addSizeMargin) {
        return hasEnoughSpace(AppPreferences.getDownloadFolder(), size, addSizeMargin);
    }

    /**
     * Compute if the download can be started based on the available space
     * 
     * @param directory, the download folder
     * @param size, the size of the download
     * 
     * @return true if download is possible
     */
    public static boolean hasEnoughSpace(String directory, long size, boolean addSizeMargin) {
        boolean result = true;

        // Non-positive sizes, a missing folder, unknown free space or any exception all answer
        // true, so the download is allowed.
        if (size > 0) {
            try {
                if (FileTools.fileExists(directory)) {
                    long available = getAvailableSpace(directory);
                    // -1 means the available space could not be retrieved
                    if (available != -1) {
                        // 50 MB margin
                        long requiredSpace = addSizeMargin ? (size + 50 * 1024 * 1024) : size;
                        // Equality counts as not enough space. For example, 100 MB with the margin
                        // needs more than 157,286,400 bytes free (104,857,600 + 52,428,800).
                        if (available >= 0 && available <= requiredSpace) {
                            result = false;
                        }
                    }
                } else {
                    Log.e("StorageHelper", "Failed to check available space because of a non existing download folder: " + TextHelper.nullToEmpty(directory));
                    h.a(new Exception("Failed to check available space because of a non existing download folder: " + TextHelper.nullToEmpty(directory)));
                }
            } catch (Exception e) {
                h.a(e);
            }
        }

        return result;
    }

    /**
     * Returns the available free space in bytes on the file system containing the given path.
     *
     * @param path the path to check
     * @return the number of available bytes, or -1 if it could not be retrieved
     */
    @TargetApi(value = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static long getAvailableSpace(String path) {
        long availableSpace = -1L;
        if (path != null) {
            try {
                StatFs stats = new StatFs(path);
                long blockSize;
                long availableBlocks;
                // Older API levels return ints, which are widened to long before multiplying, so
                // large volumes cannot overflow. For example, 4096-byte blocks × 1,000,000 blocks
                // gives 4,096,000,000 bytes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    availableBlocks = stats.getAvailableBlocksLong();
                    blockSize = stats.getBlockSizeLong();
                } else {
                    availableBlocks = stats.getAvailableBlocks();
                    blockSize = stats.getBlockSize();
                }
                availableSpace = blockSize * availableBlocks;
            } catch (IllegalArgumentException e) {
                Log.e("StorageHelper", "Failed to retrieve available storage space");
                if (FileTools.isFilePresent(path)) {
                    h.a(new Exception("Failed to retrieve available storage space (" + path + ")", e));
                }
            }
        }

        return availableSpace;
    }

    /**
     * Returns the size of the folder (and subfolder) based on the passed folder path
     * 
     * @param folderPath
     * @return the size in bytes, 0 if the path is null
     */
    public static long getFolderSize(String folderPath) {
        return folderPath != null ? getFolderSize(new File(folderPath)) : 0;
    }

    /**
     * Returns the size of the folder (and subfolder) based on the passed folder
     * 
     * @param directory
     * @return the size in bytes
     */
    public static long getFolderSize(File directory) {
        long length = 0;
        // A plain file or an unreadable folder lists as null, so it adds 0 rather than its own
        // length.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    length += getFolderSize(file);
                } else {
                    length += file.length();
                }
            }
        }
        return length;
    }

    /**
     * Delete the file or folder based on its path
     * 
     * @param folderPath
     */
    public static void deleteRecursively(String folderPath) {
        if (!TextUtils.isEmpty(folderPath)) {
            final File directory = new File(folderPath);
            deleteRecursively(directory);
        }
    }

    /**
     * Delete the file or folder based on the File reference
     * 
     * @param directory
     */
    public static void deleteRecursively(File directory) {
        if (directory != null) {
            // Children are removed first because a non-empty directory cannot be deleted. A
            // failing child is skipped so its siblings are still attempted, and the final delete
            // result is ignored.
            if (directory.isDirectory()) {
                final String[] files = directory.list();
                if (files != null) {
                    for (String child : files) {
                        try {
                            deleteRecursively(new File(directory.getAbsolutePath() + "/" + child));
                        } catch (Exception e) {
                        }
                    }
                }
            }
            directory.delete();
        }
    }

    /**
     * Delete the temp folder
     */
    public static void clearTempFolder() {
        try {
            // Any error here is silently ignored.
            String tempFolder = getTempFolder();
            if (!TextUtils.isEmpty(tempFolder)) {
                final File directory = new File(tempFolder);
                deleteRecursively(directory);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the podcast folder where /temp, /thumbnails and /backup folders are
     * 
     * @return the podcast folder or an empty string if none
     */
    public static String getPodcastFolder() {
        // Computed once from the download folder preference and then cached, and the "podcast"
        // subfolder is created on that first call. Never returns null. After the download folder
        // changes, resetPodcastFolder or setPodcastFolder must be called, or the old path keeps
        // being returned.
        if (podcastFolder == null) {
            podcastFolder = AppPreferences.getDownloadFolder();
            if (!TextUtils.isEmpty(podcastFolder)) {
                podcastFolder += "/podcast";
                FileTools.createDirectory(podcastFolder);
            }
            if (podcastFolder == null) {
                podcastFolder = "";
            }
        }
        return podcastFolder;
    }

    /**
     * Returns the temp folder
     * 
     * @return the temp folder
     */
    public static String getTempFolder() {
        // With no podcast folder this returns "" rather than "/temp". Unlike the backup folder,
        // the temp folder is not created here.
        String folder = getPodcastFolder();
        if (!TextUtils.isEmpty(folder)) {
            folder += "/" + "temp";
        }
        return folder;
    }

    /**
     * Returns the thumbnail folder
     * 
     * @return the thumbnail folder
     */
    public static String getThumbnailFolder() {
        // The thumbnail folder is not created here either.
        String folder = getPodcastFolder();
        if (!TextUtils.isEmpty(folder)) {
            folder += "/" + "thumbnails";
        }
        return folder;
    }

    /**
     * Returns the backup folder
     * 
     * @return the backup folder
     */
    public static String getBackupFolder() {
        String backupFolder = getPodcastFolder();
        if (!TextUtils.isEmpty(backupFolder)) {
            backupFolder += "/" + "backup";
            FileTools.createDirectory(backupFolder);
        }
        return backupFolder;
    }

    /**
     * Shows a warning about the removable storage folder
     * 
     * @param context
     */
    @SuppressLint("NewApi")
    public static void showStorageWarning(Context context, boolean forcePodcastyFolder) {
        if (context != null) {
            StringBuilder warningText = new StringBuilder();
            String bgColorCode = "292829";
            warningText.append("<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />");
            warningText.append("<body bgcolor=\"#" + bgColorCode + "\" style=\"word-wrap:break-word;\"><font color=\"white\" ><br>");
            // Expects at least one secondary storage directory, since index 0 is shown in the
            // message.
            warningText.append(String.format(context.getString(R.string.removableStorageKitKatWarning, PodcastAddictApplication.getInstance().getSecondaryStorageDirs().get(0))));
            warningText.append("</font></body>");
            WebView wv = new WebView(context);
            wv.getSettings().setDefaultTextEncodingName("utf-8");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                wv.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            }
            wv.loadDataWithBaseURL(null, warningText.toString(), "text/html", "utf-8", null);
            wv.setHorizontalScrollBarEnabled(false);

            // The dialog is not cancelable, so it closes only through OK, which records the
            // acceptance.
            AlertDialog.Builder downloadFolderChangeDialogBuilder = new AlertDialog.Builder(context).setTitle(context.getString(R.string.warning))
                    .setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).setView(wv).setPositiveButton(context.getString(R.string.ok), new StorageWarningListener());
            AlertDialog downloadFolderChangeDialog = downloadFolderChangeDialogBuilder.create();
            downloadFolderChangeDialog.show();
        }
    }

    public static void setPodcastFolder(String podcastFolder) {
        StorageHelper.podcastFolder = podcastFolder;
    }

    /**
     * Forces the next getPodcastFolder call to read the preference again.
     */
    public static void resetPodcastFolder() {
        StorageHelper.podcastFolder = null;
    }

    /**
     * Moves the podcast folder to another location
     * 
     * @param context
     * @param previousFolder
     * @param newFolder
     * @return -1 if moved or nothing to move, 10 if the rename failed, 0 otherwise
     */
    public static int movePodcastFolder(Context context, String previousFolder, String newFolder) {
        // Stays 0 for invalid arguments, identical paths, an existing destination or insufficient
        // space.
        int result = 0;
        if (context != null && !TextUtils.isEmpty(previousFolder) && !TextUtils.isEmpty(newFolder)) {
            String originPath = previousFolder + "/" + "podcast";
            String destinationPath = newFolder + "/" + "podcast";
            if (!originPath.equals(destinationPath)) {
                File dest = new File(destinationPath);
                // Attention, destination folder already existing
                if (dest.exists()) {
                    AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(context).setTitle(context.getString(R.string.existingFolder)).setIcon(android.R.drawable.ic_dialog_info)
                            .setMessage(context.getString(R.string.existingFolderPrefix) + " '" + destinationPath + "' " + context.getString(R.string.existingFolderSuffix))
                            .setPositiveButton("Ok", new DismissDialogListener());
                    AlertDialog errorDialog = errorDialogBuilder.create();
                    errorDialog.show();
                } else {
                    long size = getFolderSize(originPath);
                    // An empty or missing source folder counts as already moved.
                    if (size == 0) {
                        result = -1;
                    } else if (hasEnoughSpace(newFolder, size, true)) {
                        File originFolder = new File(originPath);
                        FileTools.createDirectory(originFolder);
                        // This is a plain rename with no copy fallback. A failed rename, for
                        // example onto another volume, returns 10 and leaves the source in place.
                        result = originFolder.renameTo(dest) ? -1 : 10;
                    } else {
                        ActivityHelper.showToast(context, context.getString(R.string.notEnoughFreeSpaceFailure));
                    }
                }
            }
        }
        return result;
    }
}
