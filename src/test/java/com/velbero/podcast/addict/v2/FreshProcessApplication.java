package com.velbero.podcast.addict.v2;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The app as a device starts it: in a new process. Robolectric keeps static fields from one test to
 * the next, so the app's singletons and caches (database, preferences, playlist, player, episode
 * cache, donation check counter, alarm intents, local broadcast receivers) would carry a former test's application, database
 * and data into the next. They are dropped here before the application starts, once a former player is stopped
 * and the former threads at work have ended.
 * Use: {@code @Config(application = FreshProcessApplication.class)}.
 */
public class FreshProcessApplication extends PodcastAddictApplication {

	private static final String[][] STATICS = {
			{"database.PodcastDatabase", "instance"}, {"database.PodcastDatabase", "dbHelper"},
			{"helpers.AppPreferences", "mPreferences"}, {"helpers.AppPreferences", "mEditor"},
			{"helpers.AppPreferences", "mApplication"}, {"helpers.AppPreferences", "mDownloadFolder"},
			{"model.PlaylistManager", "instance"}, {"service.player.PlayerTask", "instance"},
			{"util.StorageHelper", "podcastFolder"}, {"util.NetworkUtils", "updatePendingIntent"},
			{"helpers.CleanupHelper", "cleanupIntent"},
			{"android.support.v4.content.LocalBroadcastManager", "mInstance"}};

	@Override
	public void onCreate() {
		// The former process's player dies with it: its threads would go on saving positions into
		// the new database.
		com.velbero.podcast.addict.v2.service.player.PlayerTask former = com.velbero.podcast.addict.v2.service.player.PlayerTask.getInstance();
		if (former != null) {
			try {
				former.kill();
			} catch (RuntimeException e) {
				// what is left of the former process goes with it
			}
		}
		try {
			awaitFormerWork();
			for (String[] name : STATICS) {
				field(name[0], name[1]).set(null, null);
			}
			((Map<?, ?>) field("helpers.EpisodeHelper", "smallCache").get(null)).clear();
			((Map<?, ?>) field("helpers.EpisodeHelper", "largeCache").get(null)).clear();
			field("helpers.ActivityHelper", "donateCheckCounter").setInt(null, 0);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}

	/**
	 * Lets the former process's threads that are still at work (the player's teardown, a position
	 * save, a metadata broadcast) end, for at most five seconds: run after its singletons are dropped,
	 * they would build new ones, or fill the caches, from the former application's data. Threads
	 * parked for more work (an idle downloader) are left.
	 */
	private static void awaitFormerWork() throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (formerWorkRunning() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
	}

	private static boolean formerWorkRunning() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey() != Thread.currentThread() && thread.getKey().getState() != Thread.State.WAITING) {
				for (StackTraceElement frame : thread.getValue()) {
					if (frame.getClassName().startsWith("com.velbero.podcast.addict.v2.")) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private static Field field(String className, String name) throws Exception {
		Field field = Class.forName(className.startsWith("android.") ? className : "com.velbero.podcast.addict.v2." + className).getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
