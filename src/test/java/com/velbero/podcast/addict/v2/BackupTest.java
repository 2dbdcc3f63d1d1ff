/*
 * backup taps the full-backup entry and cuts the saved path out of the result dialog. pickBackup
 * taps full restore, drives the file browser that starts, hands the browser's result back to the
 * settings screen and returns the confirmation dialog. dialog waits for the latest showing
 * AlertDialog, skipping progress dialogs, that contains a given text. The tests check the
 * archive's two entries, restore one over changed data and settings, and feed in a broken archive
 * and one whose download folder doesn't exist on this device.
 */
package com.velbero.podcast.addict.v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.AbsListView;
import android.widget.ListView;

import com.velbero.podcast.addict.v2.activity.AppDbFileBrowserActivity;
import com.velbero.podcast.addict.v2.activity.PreferencesActivity;
import com.velbero.podcast.addict.v2.activity.StorageFolderBrowserActivity;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.BackupHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The full backup of settings and database, and restoring it. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

	/**
	 * Name of the zip entry holding the shared preferences: the package name followed by
	 * _preferences.xml.
	 */
	static final String PREFS = "com.velbero.podcast.addict.v2_preferences.xml";

	final FeedServer server;
	final PodcastDatabase db = PodcastAddictApplication.getInstance().getDatabase();

	public BackupTest() throws Exception {
		server = new FeedServer();
		server.put("/feed.xml", SubscribeTest.feed(server, SubscribeTest.ITEM2 + SubscribeTest.ITEM1), "application/rss+xml");
		// The same one-episode channel renamed Bee Radio, so a subscription added after a backup
		// can be told apart from the backed-up one.
		server.put("/bee.xml", SubscribeTest.feed(server, SubscribeTest.ITEM1).replace("Loopback Radio", "Bee Radio"), "application/rss+xml");
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Waits for the app's next message dialog (not a progress dialog) showing the text, and returns it. */
	static AlertDialog dialog(Host host, String text) throws Exception {
		// Only the latest dialog is looked at; ProgressDialog extends AlertDialog, so it is ruled
		// out explicitly or the wait could stop on a progress dialog with matching text.
		host.waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing() && SettingsTest.texts(d).contains(text);
		}, 15000);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void press(Host host, AlertDialog dialog, int button) throws Exception {
		dialog.getButton(button).performClick();
		// settle lets the button's action, and whatever it posts, run before the caller checks
		// anything.
		host.settle();
	}

	static String backup(Host host, PreferencesActivity settings) throws Exception {
		SettingsTest.click(settings, "pref_fullBackup");
		// The result dialog's second text is its message; dropping the fixed prefix leaves the
		// path, so "Backup saved in /a/b.backup" gives "/a/b.backup".
		return SettingsTest.texts(dialog(host, "Share")).get(1).substring("Backup saved in ".length());
	}

	/** Picks the named file in the restore browser the settings open, and returns the confirmation asked. */
	static AlertDialog pickBackup(Host host, PreferencesActivity settings, String name) throws Exception {
		SettingsTest.click(settings, "pref_fullRestore");
		ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
		AppDbFileBrowserActivity browser = host.start(AppDbFileBrowserActivity.class, pick.intent);
		ListView files = (ListView) browser.findViewById(R.id.list);
		// The row is found by its single text, the file name; indexOf gives -1 if the browser
		// doesn't list it.
		shadowOf(files).performItemClick(SubscribeTest.rows(files).indexOf(Collections.singletonList(name)));
		// Picking a file finishes the browser, and only then is its result ready to deliver.
		assertTrue(browser.isFinishing());
		// Robolectric doesn't deliver activity results, so the browser's result code and intent
		// are passed to the settings screen by hand.
		shadowOf(settings).receiveResult(pick.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
		// The restore confirmation is recognised by its Yes button.
		return dialog(host, "Yes");
	}

	static Map<String, byte[]> unzip(String path) throws Exception {
		Map<String, byte[]> entries = new HashMap<String, byte[]>();
		ZipInputStream in = new ZipInputStream(new FileInputStream(path));
		// On a ZipInputStream, readAllBytes reads only to the end of the current entry, so each
		// name maps to its own bytes; a repeated name keeps the last one.
		for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
			entries.put(entry.getName(), in.readAllBytes());
		}
		in.close();
		return entries;
	}

	@Test
	public void fullBackupZipsTheSettingsAndTheDatabaseIntoTheBackupFolderAndNeverOverwritesALeftover() throws Exception {
		Host host = new Host();
		host.launch();
		SubscribeTest.subscribe(host, server.url("/feed.xml"), 2);
		// A non-default value the zipped preferences are later searched for.
		AppPreferences.setUpdateConcurrentThreadNumber(3);
		PreferencesActivity settings = SettingsTest.openSettings(host).get();
		String path = backup(host, settings);
		File folder = new File(AppPreferences.getDownloadFolder(), "podcast/backup");
		// The name is PodcastAddict_, a dashed date, an underscore and six time digits, with
		// .backup, in podcast/backup under the download folder.
		assertTrue(path, path.matches(folder + "/PodcastAddict_\\d{4}-\\d\\d-\\d\\d_\\d{6}\\.backup"));
		// Only the archive is in the folder, with no loose database copy beside it.
		assertEquals(Collections.singletonList(new File(path).getName()), Arrays.asList(folder.list()));
		Map<String, byte[]> entries = unzip(path);
		assertEquals(new HashSet<String>(Arrays.asList(PREFS, "podcastAddict.db")), entries.keySet());
		assertTrue(new String(entries.get(PREFS), "UTF-8").contains("<string name=\"pref_updateConcurrentThreadNumber\">3</string>"));
		// The zipped database is written to a temp file and opened read-only to check it holds the
		// subscribed podcast.
		File copy = File.createTempFile("backup", ".db");
		Files.write(copy.toPath(), entries.get("podcastAddict.db"));
		SQLiteDatabase zipped = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor names = zipped.rawQuery("select name from podcasts", null);
		assertTrue(names.moveToFirst());
		assertEquals("Loopback Radio", names.getString(0));
		names.close();
		zipped.close();

		// a database copy left in the folder by an interrupted backup is not overwritten: the backup fails
		OpmlTest.write(new File(folder, "podcastAddict.db"), "left over");
		// The settings screen is still open, so the same entry starts a second backup.
		SettingsTest.click(settings, "pref_fullBackup");
		dialog(host, "Backup failed: Unkwown");
		// Still a single .backup file, so the failed run left no second archive.
		assertEquals(1, folder.list((dir, name) -> name.endsWith(".backup")).length);
	}

	@Test
	public void fullRestorePickedInTheBrowserReplacesDatabaseAndSettingsAndTheAppComesBackWithThem() throws Exception {
		Host host = new Host();
		host.launch();
		SubscribeTest.subscribe(host, server.url("/feed.xml"), 2);
		AppPreferences.setUpdateConcurrentThreadNumber(3);
		PreferencesActivity settings = SettingsTest.openSettings(host).get();
		String path = backup(host, settings);
		// A stray file in the backup folder, so the browser has more than the backup to list.
		OpmlTest.write(new File(new File(path).getParentFile(), "notes.txt"), "x");
		// Changes made after the backup that the restore must undo: a second subscription and
		// another thread count.
		SubscribeTest.subscribe(host, server.url("/bee.xml"), 1);
		AppPreferences.setUpdateConcurrentThreadNumber(2);

		AlertDialog confirm = pickBackup(host, settings, new File(path).getName());
		// texts gives the title, the message with the full path, then the negative and positive
		// buttons.
		assertEquals(Arrays.asList("Restore", "Restore the backup " + path + "? The current data and settings will be replaced.", "No", "Yes"), SettingsTest.texts(confirm));
		press(host, confirm, AlertDialog.BUTTON_POSITIVE);
		AlertDialog done = dialog(host, "Backup restored. Downloaded episode files are not part of the backup: download them again if needed.");
		// Right after the restore, the backed-up value 3 and the single subscription are back.
		assertEquals(3, AppPreferences.getUpdateConcurrentThreadNumber());
		assertEquals(1, db.getSubscribedPodcasts().size());
		// The app stays flagged as restoring while the final dialog shows; its negative button
		// clears the flag and finishes the settings screen.
		assertTrue(PodcastAddictApplication.getInstance().isRestoreInProgress());
		press(host, done, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(PodcastAddictApplication.getInstance().isRestoreInProgress());
		assertTrue(settings.isFinishing());

		// A fresh launch lists only the backed-up podcast with its 2 episodes.
		Activity list = host.launch();
		assertEquals(Arrays.asList(Arrays.asList("2", "Loopback Radio")), SubscribeTest.rows((AbsListView) list.findViewById(android.R.id.list)));
	}

	@Test
	public void aFileThatIsNotABackupIsRefusedAndABackupNamingAMissingFolderAsksForAStorageFolder() throws Exception {
		Host host = new Host();
		host.launch();
		SubscribeTest.subscribe(host, server.url("/feed.xml"), 2);
		PreferencesActivity settings = SettingsTest.openSettings(host).get();
		File folder = new File(backup(host, settings)).getParentFile();
		// A file with the .backup name whose content isn't a zip.
		OpmlTest.write(new File(folder, "broken.backup"), "not a zip");
		SubscribeTest.subscribe(host, server.url("/bee.xml"), 1);

		// Confirming the broken file leads to the invalid-backup dialog, and nothing changes: no
		// restore is flagged and both subscriptions stay.
		press(host, pickBackup(host, settings, "broken.backup"), AlertDialog.BUTTON_POSITIVE);
		press(host, dialog(host, "Invalid backup file"), AlertDialog.BUTTON_POSITIVE);
		assertFalse(PodcastAddictApplication.getInstance().isRestoreInProgress());
		assertEquals(2, db.getSubscribedPodcasts().size());

		// a backup made on another device, whose download folder does not exist here
		String downloadFolder = AppPreferences.getDownloadFolder();
		// exportDatabase writes podcastAddict.db into the backup folder, so an archive can be
		// built by hand with edited preferences.
		PodcastDatabase.exportDatabase(PodcastAddictApplication.getInstance(), folder.getPath());
		// Swaps the download folder's value, matched with its surrounding tag brackets, for a path
		// that doesn't exist here.
		String prefs = new String(Files.readAllBytes(BackupHelper.getPreferencesFile(settings).toPath()), "UTF-8")
				.replace(">" + downloadFolder + "<", ">/storage/0000-0000/Podcasts<");
		File foreign = new File(folder, "foreign.backup");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(foreign));
		zip.putNextEntry(new ZipEntry(PREFS));
		zip.write(prefs.getBytes("UTF-8"));
		zip.putNextEntry(new ZipEntry("podcastAddict.db"));
		zip.write(Files.readAllBytes(new File(folder, "podcastAddict.db").toPath()));
		zip.close();
		press(host, pickBackup(host, settings, foreign.getName()), AlertDialog.BUTTON_POSITIVE);
		press(host, dialog(host, "The download folder of the backup is not valid on this device. The default folder is used."), AlertDialog.BUTTON_POSITIVE);
		// The backup's folder value is restored as it was, even though it isn't valid here.
		assertEquals("/storage/0000-0000/Podcasts", AppPreferences.getDownloadFolder());
		ShadowActivity.IntentForResult browser = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(StorageFolderBrowserActivity.class.getName(), browser.intent.getComponent().getClassName());
		// The settings screen then asks for a storage folder with request code 202; cancelling it
		// still ends in the restored message.
		assertEquals(202, browser.requestCode);
		shadowOf(settings).receiveResult(browser.intent, Activity.RESULT_CANCELED, null);
		dialog(host, "Backup restored. Downloaded episode files are not part of the backup: download them again if needed.");
	}
}
