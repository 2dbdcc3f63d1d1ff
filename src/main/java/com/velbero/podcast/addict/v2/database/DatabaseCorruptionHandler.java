package com.velbero.podcast.addict.v2.database;

import android.annotation.TargetApi;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;

import com.crash.reporting.CrashReporter;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.util.StorageHelper;

import java.io.File;

/**
 * Runs when SQLite reports the database file as corrupted; keeps two copies of the damaged file
 * before anything else happens to it.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DatabaseCorruptionHandler implements DatabaseErrorHandler {

	/**
	 * Reports the corruption and keeps copies of the corrupted database,
	 * one in the automatic backup folder and one in the public Downloads folder.
	 * 
	 * @param dbObj  the {@link SQLiteDatabase} object representing the database
	 *               on which corruption is detected.
	 */
	@Override
	public void onCorruption(final SQLiteDatabase dbObj) {
		// Reported first, so the corruption is recorded even if both copies below fail.
		CrashReporter.report(new Exception("Failed to open the app database. Status: Corrupted"));
		// The version code in the name gives copies from different builds different file names.
		String fileName = "corruptedDB_build" + AppPreferences.getCurrentVersionCode();
		// backup the corrupted database
		String backupFile = StorageHelper.getBackupFolder() + File.separator + "AutomaticBackup" + File.separator + fileName;
		if (!PodcastDatabase.backupDatabase(backupFile)) {
			CrashReporter.report(new Exception("Failed to backup the corrupted database..."));
		}				
		// backup the corrupted db out of the private folder
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// This copy's result is ignored, so only a failure of the first copy is reported.
		backupFile =  dir.getAbsolutePath() + File.separator + "PodcastAddict_" + fileName;
		PodcastDatabase.backupDatabase(backupFile);
	}
}
