/*
 * Exports subscriptions as an OPML file, copies the app's shared-preferences XML to and from the
 * backup folder, and drives the restore and result dialogs. exportOpml builds a dated path,
 * delegates writing to writeOpmlFile and writeOpmlBody, then shows the outcome through
 * showBackupResult, whose Share button appears only on success. Restore runs in three steps:
 * openRestoreBrowser lets the user pick a file, confirmRestore asks for confirmation, and
 * RestoreConfirmListener starts the full restore task. Both preference copy methods find the live
 * preferences file through getPreferencesFile.
 */
package com.velbero.podcast.addict.v2.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.crash.reporting.CrashReporter;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.AppDbFileBrowserActivity;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.util.DateFormatter;
import com.velbero.podcast.addict.v2.util.FileTools;
import com.velbero.podcast.addict.v2.util.IoUtils;
import com.velbero.podcast.addict.v2.util.MiscUtils;
import com.velbero.podcast.addict.v2.util.StorageHelper;
import com.velbero.podcast.addict.v2.util.TextHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class BackupHelper {

    /**
     * Name of the shared-preferences XML file, used both for the live file under the app data
     * folder and for its copy in the backup folder.
     */
    public static String preferencesFileName = "com.velbero.podcast.addict.v2_preferences.xml";

    public static void exportOpml(Context context) {
        if (context != null) {
            // The file name embeds the current date as formatted by
            // DateFormatter.formatForFileName, giving PodcastAddict_export_<formatted date>.opml.
            String exportFileName = "PodcastAddict_export_" + DateFormatter.formatForFileName(new Date()) + ".opml";
            String folder = StorageHelper.getBackupFolder();
            String path = folder + File.separator + exportFileName;
            // writeOpmlFile returns true on success, so error is its negation.
            boolean error = !writeOpmlFile(path);

            // Displaying the result of the export
            StringBuilder status = new StringBuilder();
            if (error) {
                status.append(context.getString(R.string.failedToCreateFile)).append(" ");
            } else {
                status.append(context.getString(R.string.podcastsExportedIn)).append(": ");
            }
            status.append(folder == null ? "???" : folder).append(File.separator).append(exportFileName);

            // On success the dialog names the written path and gets a Share button for it; on
            // failure path is passed as null and no Share button is offered.
            if (error) {
                BackupHelper.showBackupResult(context, String.format(context.getString(R.string.backupFailure), "Unkwown"), null, false);
            } else {
                BackupHelper.showBackupResult(context, String.format(context.getString(R.string.subscriptionsBackupSuccess), path), path, true);
            }
        }
    }

    /**
     * Returns true only when the copy finished without an exception.
     */
    public static boolean backupPreferences(Context context) {
        boolean result = false;
        if (context != null) {
            File preferencesFile = getPreferencesFile(context);
            // The copy keeps the same file name inside the backup folder, and FileOutputStream
            // overwrites an earlier copy there.
            File backupPrederenceFile = new File(StorageHelper.getBackupFolder(), preferencesFileName);
            try {
                FileTools.copyStream(new FileInputStream(preferencesFile), new FileOutputStream(backupPrederenceFile));
                result = true;
            } catch (Exception e) {
                // Any failure, including a null preferences file from getPreferencesFile, is
                // logged and reported twice, first the exception and then one naming the backup
                // folder, and the result stays false.
                Log.e(BackupHelper.class.getSimpleName(), "Failed to backup sharedPreferences: " + MiscUtils.getErrorMessage(e));
                CrashReporter.logException(e);
                CrashReporter.logException(new Exception("Failed to backup SharedPreferences: " + TextHelper.nullToEmpty(StorageHelper.getBackupFolder())));
            }
        }
        return result;
    }

    public static void openRestoreBrowser(Activity activity) {
        if (activity != null) {
            // The browser opens at the backup folder; its result returns to the activity's
            // onActivityResult with request code 203.
            Intent prefsSettingIntent = new Intent(activity, AppDbFileBrowserActivity.class);
            prefsSettingIntent.putExtra("rootFolder", StorageHelper.getBackupFolder());
            activity.startActivityForResult(prefsSettingIntent, 203);
        }
    }

    public static void confirmRestore(Activity activity, final String path) {
        if (activity != null) {
            // A null or empty path shows no dialog. Yes starts the full restore through
            // RestoreConfirmListener, and No only dismisses.
            if (!TextUtils.isEmpty(path)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.restore)).setIcon(android.R.drawable.ic_dialog_info)
                        .setMessage(String.format(activity.getString(R.string.fullRestoreConfirmMessage), path))
                        .setPositiveButton(activity.getString(R.string.yes), new RestoreConfirmListener(activity, path))
                        .setNegativeButton(activity.getString(R.string.no), new DismissClickListener());
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    /**
     * Overwrites the live shared-preferences file with the file at path; an IOException is logged
     * and reported, not thrown.
     */
    public static void restorePreferences(Context context, String path) {
        if (context != null) {
            if (!TextUtils.isEmpty(path)) {
                // Targeting restore file
                File restoreFile = new File(path);
                File targetFile = getPreferencesFile(context);

                // Copying content
                try {
                    FileTools.copyStream(new FileInputStream(restoreFile), new FileOutputStream(targetFile));
                } catch (IOException e) {
                    Log.e(BackupHelper.class.getSimpleName(), "Failed to restore sharedPreferences: " + MiscUtils.getErrorMessage(e));
                    CrashReporter.logException(e);
                }
            }
        }
    }

    /**
     * Builds a Backup dialog with an info icon on success and an alert icon otherwise; OK only
     * dismisses.
     */
    public static void showBackupResult(Context context, String message, String path, boolean success) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.backup)).setIcon(success ? android.R.drawable.ic_dialog_info
                : android.R.drawable.ic_dialog_alert).setMessage(message
        ).setPositiveButton(context.getString(R.string.ok), new DismissClickListener());
        // Sharing is offered only for success, the only case in which exportOpml passes a written
        // path.
        if (success) {
            builder.setNeutralButton(context.getString(R.string.share), new ShareBackupListener(context, path));
        }
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Writes the subscription list as indented UTF-8 OPML to fullPathName and returns false when
     * opening, writing or flushing raised an IOException.
     */
    public static boolean writeOpmlFile(String fullPathName) {
        boolean error = false;

        if (!TextUtils.isEmpty(fullPathName)) {
            OutputStream out = null;
            try {
                File outputFile = new File(fullPathName);
                out = new BufferedOutputStream(new FileOutputStream(outputFile));

                XmlSerializer serializer = Xml.newSerializer();
                serializer.setOutput(out, "UTF-8");
                // Declares a standalone UTF-8 XML document before any element is written.
                serializer.startDocument(null, Boolean.valueOf(true));

                // Turns on indented output for the elements written after this call.
                serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
                writeOpmlBody(serializer);
                serializer.endDocument();
                serializer.flush();
            } catch (FileNotFoundException e) {
                error = true;
            } catch (IOException e) {
                error = true;
            } finally {
                // The stream is flushed and closed even when serialization stopped part way; a
                // failed flush also counts as an error.
                if (out != null) {
                    try {
                        out.flush();
                    } catch (IOException e) {
                        error = true;
                        e.printStackTrace();
                    }
                    IoUtils.closeStream(out, false);
                }
            }
        }

        return !error;
    }

    private static void writeOpmlBody(XmlSerializer serializer) throws IOException {
        if (serializer != null) {
            // One timestamp is taken, so dateCreated and dateModified always hold the same text.
            String date = DateFormatter.formatForOpml(new Date());

            // Emits one opml element whose head holds a title and the two dates and whose body
            // holds one rss outline per subscribed podcast.
            serializer.startTag(null, "opml"); // <opml>
            serializer.attribute(null, "version", "1.0");

            serializer.startTag(null, "head"); // <head>

            serializer.startTag(null, "title");
            serializer.text("PodcastAddict registration feeds");
            serializer.endTag(null, "title");

            {
                serializer.startTag(null, "dateCreated");
                serializer.text(date);
                serializer.endTag(null, "dateCreated");

                serializer.startTag(null, "dateModified");
                serializer.text(date);
                serializer.endTag(null, "dateModified");
            }
            serializer.endTag(null, "head"); // </head>

            serializer.startTag(null, "body"); // <body>

            // retrieve the podcasts
            List<Podcast> podcastList = PodcastAddictApplication.getInstance().getDatabase().getSubscribedPodcasts();
            // A null list from the database leaves the body empty instead of failing.
            if (podcastList != null) {
                for (Podcast podcast : podcastList) {
                    // Only podcasts for which isVirtual() returns false are exported.
                    if (!podcast.isVirtual()) {
                        serializer.startTag(null, "outline"); //<outline>
                        serializer.attribute(null, "text", PodcastHelper.getPodcastTitle(podcast));
                        serializer.attribute(null, "type", "rss");
                        serializer.attribute(null, "xmlUrl", podcast.getFeedUrl());
                        // A null homepage is written as an empty attribute value.
                        serializer.attribute(null, "htmlUrl", podcast.getHomepage() == null ? "" : podcast.getHomepage());
                        serializer.endTag(null, "outline"); //</outline>
                    }
                }
            }

            serializer.endTag(null, "body"); //</body>

            serializer.endTag(null, "opml"); //</opml>
        }
    }

    /**
     * Returns <app data folder>/shared_prefs/<preferencesFileName>, or null when context is null,
     * the package lookup throws, or no data folder is known.
     */
    public static File getPreferencesFile(Context context) {
        File toReturn = null;
        if (context != null) {
            try {
                PackageManager pm = context.getPackageManager();
                // The package is looked up by its fixed name, not through the context's own
                // package.
                PackageInfo packageInfo = pm.getPackageInfo("com.velbero.podcast.addict.v2", 0);
                if (packageInfo != null) {
                    ApplicationInfo appInfo = packageInfo.applicationInfo;
                    if (appInfo != null && appInfo.dataDir != null) {
                        String prefFolderPath = appInfo.dataDir + File.separator + "shared_prefs";
                        toReturn = new File(prefFolderPath, preferencesFileName);
                    }
                }
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
        return toReturn;
    }
}
