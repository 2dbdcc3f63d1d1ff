package com.velbero.podcast.addict.v2;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The app as a device starts it: in a new process. Robolectric keeps static fields from one test to
 * the next, so the app's singletons and caches (database, preferences, playlist, player, episode
 * cache, donation check counter, alarm intents, local broadcast receivers) would carry a former test's application, database
 * and data into the next. They are dropped here before the application starts, and a former player is stopped.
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

	private static Field field(String className, String name) throws Exception {
		Field field = Class.forName(className.startsWith("android.") ? className : "com.velbero.podcast.addict.v2." + className).getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
