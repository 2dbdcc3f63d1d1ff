/*
 * Reads and writes the application's settings in a single SharedPreferences store supplied by
 * PodcastAddictApplication, with one static getter or setter per key and each key string kept as a
 * private constant next to its accessors. Static fields cache the store, one shared editor, the
 * application and the resolved download folder, and clearCachedPreferences drops the store and the
 * folder so the next read fetches them again. Many settings can differ per podcast: the key gets
 * "_" plus the podcast id, reads fall back to the bare global key and then to a fixed default, and
 * most per-podcast setters skip id -1. Enum settings are saved as ordinals, either as ints or as
 * numeric strings, and are read back by indexing values(), so the order of those enum constants is
 * part of the stored format. Setters put values on the shared editor and call apply, which updates
 * memory at once and writes to disk in the background; setFlattrToken calls commit instead.
 */
package com.velbero.podcast.addict.v2.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebSettings;

import com.velbero.podcast.addict.v2.AppLocale;
import com.velbero.podcast.addict.v2.AutoDownloadMode;
import com.velbero.podcast.addict.v2.ButtonAction;
import com.velbero.podcast.addict.v2.DashclockAction;
import com.velbero.podcast.addict.v2.DashclockDisplay;
import com.velbero.podcast.addict.v2.DisplayMode;
import com.velbero.podcast.addict.v2.EpisodeSortOrder;
import com.velbero.podcast.addict.v2.MediaType;
import com.velbero.podcast.addict.v2.NotificationPriority;
import com.velbero.podcast.addict.v2.PlaylistType;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.PodcastSortOrder;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.RepeatMode;
import com.velbero.podcast.addict.v2.util.MiscUtils;
import com.velbero.podcast.addict.v2.util.StorageHelper;
import com.velbero.podcast.addict.v2.util.TextHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.shredzone.flattr4j.oauth.AccessToken;

/**
 * All members are static and there are no instance fields. The store and the editor are only
 * reached through getPreferences and getEditor, so the first call of any accessor loads them
 * lazily.
 */
public class AppPreferences {

	/**
	 * Cached store. It is null until the first getPreferences call, and null again after
	 * clearCachedPreferences.
	 */
	private static SharedPreferences mPreferences = null;
	/**
	 * One editor reused by every setter instead of calling edit() each time. Each setter puts its
	 * values on this one object and then calls apply (or commit), which writes whatever the editor
	 * holds at that moment.
	 */
	private static SharedPreferences.Editor mEditor = null;
	/**
	 * Application reference, filled on the first getApplication call. It supplies the
	 * SharedPreferences store and the string resources used for the Dashclock keys.
	 */
	private static PodcastAddictApplication mApplication = null;

	/**
	 * Download folder resolved by getDownloadFolder and kept in memory, so later calls skip both
	 * the preference lookup and the storage probe. setDownloadFolder replaces it and
	 * clearCachedPreferences resets it to null.
	 */
	private static String mDownloadFolder = null;

	public static void clearCachedPreferences() {
		// Drops the preferences reference and the download folder read from them. The next
		// getPreferences call fetches them from the application again.
		mPreferences = null;
		mDownloadFolder = null;
	}

	/**
	 * Fetches the store from the application on first use and returns the cached one afterwards.
	 * Every read in this class goes through here.
	 */
	private static SharedPreferences getPreferences() {
		if (mPreferences == null)
			mPreferences = getApplication().getPreferences();

		return mPreferences;
	}

	/**
	 * Creates the shared editor from the store on first use and hands out the same object on every
	 * later call.
	 */
	private static SharedPreferences.Editor getEditor() {
		if (mEditor == null)
			mEditor = getPreferences().edit();

		return mEditor;
	}

	/**
	 * Base key of the auto-download flag. Per-podcast values append "_" and the podcast id, and
	 * the bare key holds the global fallback that isPodcastAutoDownload reads.
	 */
	private static final String PODCAST_AUTO_DOWNLOAD = "pref_podcastAutoDownload";

	/**
	 * Holds a duration in milliseconds. setLastTimerDuration and getLastTimerDuration both enforce
	 * a one-minute floor on it.
	 */
	private static final String LAST_TIMER_DURATION = "pref_lastTimerDuration";

	/**
	 * PodcastAddict Application instance
	 *
	 * @return
	 */
	private static PodcastAddictApplication getApplication() {
		if (mApplication == null)
			mApplication = PodcastAddictApplication.getInstance();
		return mApplication;
	}

	/**
	 * Triggers the "Read episode / Unread episode" view
	 * 
	 * @param context
	 * @param menu
	 */
	public static void toggleHideSeenEpisodes(Context context, MenuItem menu) {
		// The current value decides the toast text before the flag flips. Example: with episodes
		// hidden (true), the message is displayEveryEpisodes, the icon is set for false and false
		// is stored.
		boolean hideSeenEpisodes = isHideSeenEpisodes();
		String message;
		if (hideSeenEpisodes) {
			message = context.getString(R.string.displayEveryEpisodes);
		} else {
			message = context.getString(R.string.hideReadEpisodes);
		}
		// Trigger menu icon modification
		ActivityHelper.setReadStateIcon(menu, !hideSeenEpisodes);

		ActivityHelper.showToast(context, message);

		// Stores the negation of the value read at the start. apply updates the in-memory store at
		// once, so the next isHideSeenEpisodes call already sees the new value.
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putBoolean(HIDE_SEEN_EPISODES, !hideSeenEpisodes);
		preferenceEditor.apply();
	}

	/**
	 * Triggers the "Read podcasts / Unread podcasts" view
	 * 
	 * @param context
	 * @param menu
	 */
	public static void toggleHideEmptyPodcasts(Context context, MenuItem menu) {
		// Same flow as toggleHideSeenEpisodes. Example: with empty podcasts shown (false), the
		// message is hideReadPodcasts, and both the icon and the stored flag take the new value
		// true.
		boolean hideEmptyPodcasts = isHideEmptyPodcasts();
		String message;
		if (hideEmptyPodcasts) {
			message = context.getString(R.string.displayEveryPodcasts);
		} else {
			message = context.getString(R.string.hideReadPodcasts);
		}
		// Trigger menu icon modification
		ActivityHelper.setReadStateIcon(menu, !hideEmptyPodcasts);

		ActivityHelper.showToast(context, message);

		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putBoolean(HIDE_EMPTY_PODCASTS, !hideEmptyPodcasts);
		preferenceEditor.apply();
	}

	private static final String HIDE_EMPTY_PODCASTS = "pref_hideEmptyPodcasts";

	/**
	 * @return true if we should hide the empty podcasts
	 */
	public static boolean isHideEmptyPodcasts() {
		// The default is false, so every podcast is listed until the user switches the filter on
		// through toggleHideEmptyPodcasts.
		return getPreferences().getBoolean(HIDE_EMPTY_PODCASTS, false);
	}

	private static final String HIDE_SEEN_EPISODES = "pref_hideSeenEpisodes";

	/**
	 * @return last selected read / unread episode view
	 */
	public static boolean isHideSeenEpisodes() {
		return getPreferences().getBoolean(HIDE_SEEN_EPISODES, false);
	}

	private static final String STATS_ENABLED = "pref_statsEnabled";

	/**
	 * @return true if stats enabled
	 */
	public static boolean isStatsEnabled() {
		return getPreferences().getBoolean(STATS_ENABLED, false);
	}

	private static final String COMMENTS_AUTO_DOWNLOAD = "pref_commentsAutoDownload";

	/**
	 * @return true if we want to auto download comment threads
	 */
	public static boolean isCommentsAutoDownload() {
		return getPreferences().getBoolean(COMMENTS_AUTO_DOWNLOAD, false);
	}

	private static final String COMMENT_REVERT_DISPLAY = "pref_commentRevertDisplay";

	public static boolean isCommentRevertDisplay() {
		return getPreferences().getBoolean(COMMENT_REVERT_DISPLAY, false);
	}

	private static final String INTERNAL_AUDIO_PLAYER_ENABLED = "pref_internalAudioPlayerEnabled";

	/**
	 * @return true if we can open audio episode in an internal player
	 */
	public static boolean isInternalAudioPlayerEnabled() {
		// The default is true, so audio episodes go to the internal player until this preference
		// is switched off.
		return getPreferences().getBoolean(INTERNAL_AUDIO_PLAYER_ENABLED, true);
	}

	private static final String INTERNAL_VIDEO_PLAYER_ENABLED = "pref_internalVideoPlayerEnabled";

	/**
	 * @return true if we can open video episode in an internal player
	 */
	public static boolean isInternalVideoPlayerEnabled() {
		// The default is true, which matches the audio setting above, so video also opens
		// internally unless the user disables it.
		return getPreferences().getBoolean(INTERNAL_VIDEO_PLAYER_ENABLED, true);
	}

	private static final String DOWNLOAD_FOLDER = "pref_downloadFolder";

	/**
	 * @return the Download folder of the application
	 */
	public static String getDownloadFolder() {
		// Resolution order is the in-memory cache, then the stored preference, then
		// StorageHelper's storage path. An empty stored string counts as missing, just like an
		// absent key.
		if (mDownloadFolder == null) {
			mDownloadFolder = getPreferences().getString(DOWNLOAD_FOLDER, null);
			if (TextUtils.isEmpty(mDownloadFolder)) {
				mDownloadFolder = StorageHelper.getStoragePath(mApplication);
				// Only a non-empty path is persisted. If the probe returns null, the cache stays
				// null and the next call probes again. An empty string is kept in the cache as it
				// is, so it is not probed again until clearCachedPreferences.
				if (!TextUtils.isEmpty(mDownloadFolder)) {
					setDownloadFolder(mDownloadFolder);
				}
			}
		}
		return mDownloadFolder;
	}

	/**
	 * Returns the stored download folder, without any fallback
	 *
	 * @return
	 */
	public static String getStoredDownloadFolder() {
		// Unlike getDownloadFolder, this neither touches the cache nor probes storage, so it
		// returns null when the key was never written.
		return getPreferences().getString(DOWNLOAD_FOLDER, null);
	}

	/**
	 * Sets the application download folder
	 * 
	 * @param downloadFolder
	 *         the download folder path
	 */
	public static void setDownloadFolder(String downloadFolder) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putString(DOWNLOAD_FOLDER, downloadFolder);
		preferenceEditor.apply();
		// The preference and the cache are updated together, so getDownloadFolder returns the new
		// path at once without a disk read. The podcast folder held by StorageHelper is then reset
		// to null.
		mDownloadFolder = downloadFolder;
		StorageHelper.setPodcastFolder(null);
	}

	private static final String CURRENT_VERSION_CODE = "pref_currentVersionCode";
	private static final String PREVIOUS_VERSION_CODE = "pref_previousVersionCode";

	public static void setCurrentVersionCode(int versionCode) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putInt(CURRENT_VERSION_CODE, versionCode);
		preferenceEditor.apply();
	}

	public static void setPreviousVersionCode(int versionCode) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putInt(PREVIOUS_VERSION_CODE, versionCode);
		preferenceEditor.apply();
	}

	/**
	 * -1 from this getter or from getPreviousVersionCode means that version code was never stored.
	 */
	public static int getCurrentVersionCode() {
		return getPreferences().getInt(CURRENT_VERSION_CODE, -1);
	}

	public static int getPreviousVersionCode() {
		return getPreferences().getInt(PREVIOUS_VERSION_CODE, -1);
	}

	private static final String HAS_BEEN_RATED = "pref_hasBeenRated";

	public static void setHasBeenRated(boolean hasBeenRated) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putBoolean(HAS_BEEN_RATED, hasBeenRated);
		preferenceEditor.apply();
	}

	public static boolean hasBeenRated() {
		// The default is false, so a fresh install counts as not rated until setHasBeenRated(true)
		// is called.
		return getPreferences().getBoolean(HAS_BEEN_RATED, false);
	}

	private static final String NEW_VERSION = "pref_newVersion";

	public static void setNewVersion(boolean newVersion) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putBoolean(NEW_VERSION, newVersion);
		preferenceEditor.apply();
	}

	public static boolean isNewVersion() {
		return getPreferences().getBoolean(NEW_VERSION, false);
	}

	private static final String NEW_INSTALL = "pref_newInstall";

	public static void setNewInstall(boolean newInstall) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putBoolean(NEW_INSTALL, newInstall);
		preferenceEditor.apply();
	}

	public static boolean isNewInstall() {
		// The default is false, so only an explicit setNewInstall(true) makes this flag true.
		return getPreferences().getBoolean(NEW_INSTALL, false);
	}

	private static final String DISPLAY_RATING_DIALOG = "pref_displayRatingDialog";

	public static void setDisplayRatingDialog(boolean displayRatingDialog) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putBoolean(DISPLAY_RATING_DIALOG, displayRatingDialog);
		preferenceEditor.apply();
	}

	public static boolean isDisplayRatingDialog() {
		// The default is false, so the rating dialog appears only after
		// setDisplayRatingDialog(true).
		return getPreferences().getBoolean(DISPLAY_RATING_DIALOG, false);
	}

	private static final String HIDE_PAUSED_PLAYER_NOTIF = "pref_hidePausedPlayerNotif";

	public static boolean isHidePausedPlayerNotif() {
		return getPreferences().getBoolean(HIDE_PAUSED_PLAYER_NOTIF, false);
	}

	private static final String ENABLE_HEADSET_CONTROL_NOTIF = "pref_enableHeadsetControl";

	public static boolean isHeadsetControlEnabled() {
		// The default is true, so headset buttons are handled until disabled.
		// isMediaButtonHighPriority also depends on this flag.
		return getPreferences().getBoolean(ENABLE_HEADSET_CONTROL_NOTIF, true);
	}

	private static final String MARK_READ_WHEN_DONE_PLAYING = "pref_markReadWhenDonePlaying";

	public static boolean isMarkReadWhenDonePlaying(long podcastId) {
		// The lookup falls through three levels. For podcast 42 it reads
		// pref_markReadWhenDonePlaying_42, then pref_markReadWhenDonePlaying, then true. The inner
		// global read runs on every call, even when the per-podcast key exists.
		boolean markReadWhenDonePlaying = getPreferences().getBoolean(MARK_READ_WHEN_DONE_PLAYING + "_" + podcastId,
				getPreferences().getBoolean(MARK_READ_WHEN_DONE_PLAYING, true));
		return markReadWhenDonePlaying;
	}

	public static void setMarkReadWhenDonePlaying(long podcastId, boolean markReadWhenDonePlaying) {
		// Id -1 is skipped, so this setter never creates a pref_markReadWhenDonePlaying_-1 key. A
		// read with -1 therefore falls back to the global value.
		if (podcastId != -1) {
			SharedPreferences.Editor preferenceEditor = getEditor();
			preferenceEditor.putBoolean(MARK_READ_WHEN_DONE_PLAYING + "_" + podcastId, markReadWhenDonePlaying);
			preferenceEditor.apply();
		}
	}

	private static final String DELETE_WHEN_DONE_PLAYING = "pref_deleteWhenDonePlaying";

	public static boolean isDeleteWhenDonePlaying(long podcastId) {
		// Same three-level lookup as isMarkReadWhenDonePlaying, but with a final default of false.
		// Without any stored key, finished episodes are kept.
		boolean deleteWhenDonePlaying = getPreferences().getBoolean(DELETE_WHEN_DONE_PLAYING + "_" + podcastId,
				getPreferences().getBoolean(DELETE_WHEN_DONE_PLAYING, false));
		return deleteWhenDonePlaying;
	}

	public static void setDeleteWhenDonePlaying(long podcastId, boolean deleteWhenDonePlaying) {
		// Guarded like the other per-podcast setters, so id -1 writes nothing.
		// removeDeleteWhenDonePlaying deletes the per-podcast key to restore the fallback.
		if (podcastId != -1) {
			SharedPreferences.Editor preferenceEditor = getEditor();
			preferenceEditor.putBoolean(DELETE_WHEN_DONE_PLAYING + "_" + podcastId, deleteWhenDonePlaying);
			preferenceEditor.apply();
		}
	}

	private static final String VIDEO_EPISODE_FLASH_DISPLAY = "pref_episodeWebViewFlashDisplay";

	public static WebSettings.PluginState getFlashDisplayMode() {

		WebSettings.PluginState flashMode;
		// The mode is kept as a numeric string: "0" is ON, "1" is OFF and "2" is ON_DEMAND, which
		// is also the default when unset. Any other number falls to OFF, and a non-numeric string
		// makes parseInt throw NumberFormatException.
		int flashModeId = Integer.parseInt(getPreferences().getString(VIDEO_EPISODE_FLASH_DISPLAY, "2"));

		switch (flashModeId) {
			case 0:
				flashMode = WebSettings.PluginState.ON;
				break;
			case 1:
				flashMode = WebSettings.PluginState.OFF;
				break;
			case 2:
				flashMode = WebSettings.PluginState.ON_DEMAND;
				break;
			default:
				flashMode = WebSettings.PluginState.OFF;
				break;
		}

		return flashMode;
	}

	public static void setFlashDisplayMode(WebSettings.PluginState flashModeId) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		// Inverse of getFlashDisplayMode. ON gives "0", OFF gives "1", and ON_DEMAND or any other
		// value, null included, gives "2".
		preferenceEditor.putString(VIDEO_EPISODE_FLASH_DISPLAY, flashModeId == WebSettings.PluginState.ON ? "0" : (flashModeId == WebSettings.PluginState.OFF ? "1" : "2"));
		preferenceEditor.apply();
	}

	private static final String LATEST_FOLDER = "pref_latestFolder";

	public static String getLatestFolder() {
		// The default argument is evaluated before the lookup. getDownloadFolder therefore runs,
		// and may probe and persist a folder, even when a latest folder is already stored.
		return getPreferences().getString(LATEST_FOLDER, getDownloadFolder());
	}

	public static void setLatestFolder(String folder) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putString(LATEST_FOLDER, folder);
		preferenceEditor.apply();
	}

	private static final String LAST_EPISODE_PLAYED = "pref_lastPlayedEpisode";

	public static long getLastPlayedAudioEpisode() {
		// Falls back to the generic last-played id when no audio-specific id was stored, and to -1
		// when neither exists.
		return getPreferences().getLong(LAST_AUDIO_EPISODE_PLAYED, getLastPlayedEpisode());
	}

	public static long getLastPlayedVideoEpisode() {
		// No fallback to the generic id here. Without a stored video id, the result is -1.
		return getPreferences().getLong(LAST_VIDEO_EPISODE_PLAYED, -1);
	}

	public static long getLastPlayedEpisode() {
		return getPreferences().getLong(LAST_EPISODE_PLAYED, -1);
	}

	public static void setLastPlayedEpisode(long episodeId, boolean isAudio) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putLong(LAST_EPISODE_PLAYED, episodeId);
		// The generic id is written on every call, but the audio or video id and the type are
		// written only for ids other than -1. Passing -1 therefore clears the generic id, while
		// the typed ids and the type keep their previous values.
		if (episodeId != -1) {
			if (isAudio) {
				preferenceEditor.putLong(LAST_AUDIO_EPISODE_PLAYED, episodeId);
				// The type is stored as a PlaylistType ordinal and read back by
				// getLastPlayedEpisodeType.
				preferenceEditor.putInt(LAST_EPISODE_TYPE, PlaylistType.PLAYLIST_AUDIO.ordinal());
			} else {
				preferenceEditor.putLong(LAST_VIDEO_EPISODE_PLAYED, episodeId);
				preferenceEditor.putInt(LAST_EPISODE_TYPE, PlaylistType.PLAYLIST_VIDEO.ordinal());
			}
		}
		preferenceEditor.apply();
	}

	private static final String LAST_AUDIO_EPISODE_PLAYED = "pref_lastPlayedAudioEpisode";
	private static final String LAST_VIDEO_EPISODE_PLAYED = "pref_lastPlayedVideoEpisode";

	public static void setLastPlayedVideoEpisode(long episodeId) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putLong(LAST_VIDEO_EPISODE_PLAYED, episodeId);
		preferenceEditor.apply();
	}

	public static void setLastPlayedAudioEpisode(long episodeId) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putLong(LAST_AUDIO_EPISODE_PLAYED, episodeId);
		preferenceEditor.apply();
	}

	private static final String LAST_EPISODE_TYPE = "pref_lastPlayedEpisodeType";

	public static PlaylistType getLastPlayedEpisodeType() {
		// Reads the stored ordinal, defaulting to PLAYLIST_AUDIO, and indexes
		// PlaylistType.values(). Reordering that enum changes what stored values mean, and an
		// ordinal outside it throws ArrayIndexOutOfBoundsException.
		int type = getPreferences().getInt(LAST_EPISODE_TYPE, PlaylistType.PLAYLIST_AUDIO.ordinal());
		PlaylistType episodeType = PlaylistType.values()[type];
		return episodeType;
	}

	public static boolean isPodcastAutoDownload(long podcastId) {
		// Per-podcast flag with the global flag as fallback and false as the final default.
		// Example: no key for podcast 9 and a global true gives true.
		boolean autoDownload = getPreferences().getBoolean(PODCAST_AUTO_DOWNLOAD + "_" + podcastId, getPreferences().getBoolean(PODCAST_AUTO_DOWNLOAD, false));
		return autoDownload;
	}

	public static void setPodcastAutoDownload(long podcastId, boolean autoDownload) {
		// Id -1 is skipped. removePodcastAutoDownload deletes the per-podcast key so the podcast
		// follows the global flag again.
		if (podcastId != -1) {
			SharedPreferences.Editor preferenceEditor = getEditor();
			preferenceEditor.putBoolean(PODCAST_AUTO_DOWNLOAD + "_" + podcastId, autoDownload);
			preferenceEditor.apply();
		}
	}

	private static final String SMART_PLAYLIST_STREAMING = "pref_smartPlaylistStreamingEnabled";

	public static boolean isSmartPlaylistStreamingEnabled() {
		return getPreferences().getBoolean(SMART_PLAYLIST_STREAMING, false);
	}

	private static final String SMART_PLAYLIST_OLDER_FIRST = "pref_smartPlayListOlderFirst";

	public static boolean isSmartPlaylistOlderFirst() {
		return getPreferences().getBoolean(SMART_PLAYLIST_OLDER_FIRST, false);
	}

	private static final String AUTOMATIC_PLAY = "pref_automaticPlay";

	public static boolean isAutomaticPlay() {
		return getPreferences().getBoolean(AUTOMATIC_PLAY, true);
	}

	private static final String FEED_AUTO_UPDATE_TIME = "pref_isFeedAutoUpdateSpecificTimeEnabled";

	public static boolean isFeedAutoUpdateSpecificTimeEnabled() {
		return getPreferences().getBoolean(FEED_AUTO_UPDATE_TIME, false);
	}

	private static final String SPECIFIC_TIME_UPDATE = "pref_specificTimeUpdate";

	public static long getSpecificTimeUpdate() {
		// default set to 0
		return getPreferences().getLong(SPECIFIC_TIME_UPDATE, 0);
	}

	public static void setSpecificTimeUpdate(int hours, int min) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		// Converts the time of day to milliseconds: 7:30 gives 30 × 60,000 + 7 × 3,600,000 =
		// 27,000,000. The arithmetic is done in int, and 23:59 gives 86,340,000, which fits
		// easily.
		long specificTime = min * 60 * 1000 + hours * 60 * 60 * 1000;
		preferenceEditor.putLong(SPECIFIC_TIME_UPDATE, specificTime);
		preferenceEditor.apply();
	}

	private static final String REFRESH_ON_STARTUP = "pref_isRefreshOnStartupEnabled";

	public static boolean isRefreshOnStartupEnabled() {
		return getPreferences().getBoolean(REFRESH_ON_STARTUP, false);
	}

	private static final String DONATE_FLAG = "pref_donate";

	public static void setDonate(boolean donate) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putBoolean(DONATE_FLAG, donate);
		preferenceEditor.apply();
	}

	public static boolean isDonate() {
		return getPreferences().getBoolean(DONATE_FLAG, false);
	}

	private static final String HIDE_EVERY_NOTIFICATION = "pref_hide_every_notification";

	public static boolean isHideEveryNotification() {
		return getPreferences().getBoolean(HIDE_EVERY_NOTIFICATION, false);
	}

	private static final String HIDE_UPDATE_COMMENTS_COMPLETED_NOTIFICATION = "pref_hide_updateCommentsCompleted_notification";

	public static boolean isHideUpdateCommentsCompletedNotification() {
		// The hide-every-notification flag takes precedence. When it is true, the specific key is
		// not read at all; otherwise the specific flag, default false, decides. The five
		// notification getters below follow the same precedence.
		boolean res = isHideEveryNotification();
		if (!res) {
			res = getPreferences().getBoolean(HIDE_UPDATE_COMMENTS_COMPLETED_NOTIFICATION, false);
		}
		return res;
	}

	private static final String HIDE_UPDATE_COMMENTS_IN_PROGRESS_NOTIFICATION = "pref_hide_updateCommentsInProgress_notification";

	public static boolean isHideUpdateCommentsInProgressNotification() {
		boolean res = isHideEveryNotification();
		if (!res) {
			res = getPreferences().getBoolean(HIDE_UPDATE_COMMENTS_IN_PROGRESS_NOTIFICATION, false);
		}
		return res;
	}

	private static final String HIDE_DOWNLOAD_IN_PROGRESS_NOTIFICATION = "pref_hide_downloadInProgress_notification";

	public static boolean isHideDownloadInProgressNotification() {
		// Same precedence as the other notification getters: the global hide flag returns true
		// first, and only then is the download-in-progress key consulted.
		boolean res = isHideEveryNotification();
		if (!res) {
			res = getPreferences().getBoolean(HIDE_DOWNLOAD_IN_PROGRESS_NOTIFICATION, false);
		}
		return res;
	}

	private static final String HIDE_DOWNLOAD_COMPLETED_NOTIFICATION = "pref_hide_downloadCompleted_notification";

	public static boolean isHideDownloadCompletedNotification() {
		boolean res = isHideEveryNotification();
		if (!res) {
			res = getPreferences().getBoolean(HIDE_DOWNLOAD_COMPLETED_NOTIFICATION, false);
		}
		return res;
	}

	private static final String HIDE_UPDATE_IN_PROGRESS_NOTIFICATION = "pref_hide_updateInProgress_notification";

	public static boolean isHideUpdateInProgressNotification() {
		boolean res = isHideEveryNotification();
		if (!res) {
			res = getPreferences().getBoolean(HIDE_UPDATE_IN_PROGRESS_NOTIFICATION, false);
		}
		return res;
	}

	private static final String HIDE_UPDATE_COMPLETED_NOTIFICATION = "pref_hide_updateCompleted_notification";

	public static boolean isHideUpdateCompletedNotification() {
		boolean res = isHideEveryNotification();
		if (!res) {
			res = getPreferences().getBoolean(HIDE_UPDATE_COMPLETED_NOTIFICATION, false);
		}
		return res;
	}

	private final static String JUMP_FORWARD = "pref_jumpForward";

	public static void setJumpForward(long podcastId, int jump) {
		// Id -1 is skipped, so only real podcast ids get their own jump step.
		if (podcastId != -1) {
			SharedPreferences.Editor preferenceEditor = getEditor();
			preferenceEditor.putInt(JUMP_FORWARD + "_" + podcastId, jump);
			preferenceEditor.apply();
		}
	}

	public static int getJumpForward(long podcastId) {
		// The jump step falls back from the per-podcast key to the global pref_jumpForward and
		// then to 30. Example: podcast 3 with no own key and a global 45 gives 45.
		return getPreferences().getInt(JUMP_FORWARD + "_" + podcastId, getPreferences().getInt(JUMP_FORWARD, 30));
	}

	private final static String JUMP_BACKWARD = "pref_jumpBackward";

	public static void setJumpBackward(long podcastId, int jump) {
		if (podcastId != -1) {
			SharedPreferences.Editor preferenceEditor = getEditor();
			preferenceEditor.putInt(JUMP_BACKWARD + "_" + podcastId, jump);
			preferenceEditor.apply();
		}
	}

	public static int getJumpBackward(long podcastId) {
		// Same lookup as getJumpForward, with a final default of 15.
		return getPreferences().getInt(JUMP_BACKWARD + "_" + podcastId, getPreferences().getInt(JUMP_BACKWARD, 15));
	}

	/**
	 * Stores under pref_jumpForward_X. The suffix is the letter X, not a podcast id, so no numeric
	 * id can collide with this key.
	 */
	public static void setDefaultJumpForward(int jump) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putInt(JUMP_FORWARD + "_X", jump);
		preferenceEditor.apply();
	}

	/**
	 * Deleting the per-podcast key makes getJumpForward fall back to the global value for this
	 * podcast. This method has no check for -1.
	 */
	public static void removeJumpForward(long podcastId) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.remove(JUMP_FORWARD + "_" + podcastId);
		preferenceEditor.apply();
	}

	public static void setDefaultJumpBackward(int jump) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putInt(JUMP_BACKWARD + "_X", jump);
		preferenceEditor.apply();
	}

	public static void removeJumpBackward(long podcastId) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.remove(JUMP_BACKWARD + "_" + podcastId);
		preferenceEditor.apply();
	}

	private final static String DATE_INSTALL = "pref_installDate";

	public static void setInstallDate(long date) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putLong(DATE_INSTALL, date);
		preferenceEditor.apply();
	}

	public static long getInstallDate() {
		// 0 means no install date has been stored.
		long date = getPreferences().getLong(DATE_INSTALL, 0);
		return date;
	}

	private final static String DATE_INSTALL_CHECKS = "pref_installDateChecks";

	public static void setInstallDateChecks(long checks) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putLong(DATE_INSTALL_CHECKS, checks);
		preferenceEditor.apply();
	}

	public static long getInstallDateChecks() {
		// 0 means no value has been stored through setInstallDateChecks.
		long date = getPreferences().getLong(DATE_INSTALL_CHECKS, 0);
		return date;
	}

	private final static String PAUSE_WHEN_HEADSET_UNPLUGGED = "pref_pauseWhenHeadsetUnplugged";

	public static boolean isPauseWhenHeadsetUnplugged() {
		return getPreferences().getBoolean(PAUSE_WHEN_HEADSET_UNPLUGGED, true);
	}

	private final static String NEW_DOWNLOADS_COUNTER = "pref_newDownloadsCounter";

	public static void setNewDownloadsCounter(int newDownloadsCounter) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putInt(NEW_DOWNLOADS_COUNTER, newDownloadsCounter);
		preferenceEditor.apply();
	}

	public static int incrementNewDownloadsCounter(int incrementValue) {
		// Reads the counter (default 0), adds the increment, stores the sum through
		// setNewDownloadsCounter and returns it. Example: stored 3 and an increment of 2 store and
		// return 5, while a negative increment lowers the counter.
		int newValue = getPreferences().getInt(NEW_DOWNLOADS_COUNTER, 0) + incrementValue;
		setNewDownloadsCounter(newValue);
		return newValue;
	}

	public static DashclockAction getDashclockAction() {
		// The key name comes from a string resource rather than a constant. The value is the enum
		// ordinal held as a string, and the default is MAIN_SCREEN's ordinal.
		String dashClockAction = getApplication().getString(R.string.dashclockPluginActionPref);
		int actionValue = Integer.parseInt(getPreferences().getString(dashClockAction, String.valueOf(DashclockAction.MAIN_SCREEN.ordinal())));
		DashclockAction action = DashclockAction.values()[actionValue];
		return action;
	}

	public static DashclockDisplay getDashclockDisplay() {
		String dashClockDisplay = getApplication().getString(R.string.dashclockPluginDisplayPref);
		// Same storage as getDashclockAction: a key from a resource string and a string ordinal,
		// defaulting to UNREAD_EPISODES_NUMBER.
		int displayValue = Integer.parseInt(getPreferences().getString(dashClockDisplay, String.valueOf(DashclockDisplay.UNREAD_EPISODES_NUMBER.ordinal())));
		DashclockDisplay display = DashclockDisplay.values()[displayValue];
		return display;
	}

	private final static String ENABLE_FAST_FORWARD_CONTROL = "pref_enableFastForwardControls";

	public static boolean isFastForwardControlsEnabled() {
		return getPreferences().getBoolean(ENABLE_FAST_FORWARD_CONTROL, false);
	}

	private final static String NETWORK_UPDATE_DATE_CHECK = "pref_networkUpdateDateChecks";

	public static void setNetworkUpdateDateChecks(long checks) {
		SharedPreferences.Editor editor = getEditor();
		editor.putLong(NETWORK_UPDATE_DATE_CHECK, checks);
		editor.apply();
	}

	public static long getNetworkUpdateDateChecks() {
		// 0 means no check time has been stored yet.
		long date = getPreferences().getLong(NETWORK_UPDATE_DATE_CHECK, 0);
		return date;
	}

	private final static String UUID_LABEL = "pref_uuid";
	private static final String DEFAULT_UUID = "-1";

	public static String getUuid(Context context) {
		// "-1" marks an unset id. On the first call, the device id from MiscUtils is fetched and
		// stored, and later calls return the stored value. If MiscUtils returns null, putString
		// with null removes the key, so the next call fetches again.
		String uuid = getPreferences().getString(UUID_LABEL, DEFAULT_UUID);
		if (DEFAULT_UUID.equals(uuid)) {
			uuid = MiscUtils.getDeviceId(context);
			SharedPreferences.Editor editor = getEditor();
			editor.putString(UUID_LABEL, uuid);
			editor.apply();
		}
		return uuid;
	}

	private final static String ARE_LANGUAGES_SET = "pref_areLanguagesSet";

	public static void setLanguagesSet(boolean languagesSet) {
		SharedPreferences.Editor editor = getEditor();
		editor.putBoolean(ARE_LANGUAGES_SET, languagesSet);
		editor.apply();
	}

	public static boolean areLanguagesSet() {
		return getPreferences().getBoolean(ARE_LANGUAGES_SET, false);
	}

	private final static String ARE_NETWORKS_INITIALIZED = "pref_networksInitialized";

	public static void setNetworksInitialized(boolean initialized) {
		SharedPreferences.Editor editor = getEditor();
		editor.putBoolean(ARE_NETWORKS_INITIALIZED, initialized);
		editor.apply();
	}

	public static boolean areNetworksInitialized() {
		return getPreferences().getBoolean(ARE_NETWORKS_INITIALIZED, false);
	}

	private static final String IS_FIRST_RUN = "pref_isFirstRun";

	public static void setFirstRun(boolean isFirstRun) {
		SharedPreferences.Editor editor = getEditor();
		editor.putBoolean(IS_FIRST_RUN, isFirstRun);
		editor.apply();
	}

	public static boolean isFirstRun() {
		// The default is true, so a fresh store reports a first run until setFirstRun(false) is
		// called.
		return getPreferences().getBoolean(IS_FIRST_RUN, true);
	}

	private static final String AUTOMATIC_DEQUEUE = "pref_automaticDequeue";

	public static boolean isAutomaticDequeue(long podcastId) {
		// Per-podcast dequeue flag with the global flag as fallback and true as the final default.
		boolean autoDequeue = getPreferences().getBoolean(AUTOMATIC_DEQUEUE + "_" + podcastId, getPreferences().getBoolean(AUTOMATIC_DEQUEUE, true));
		return autoDequeue;
	}

	public static void setAutomaticDequeue(long podcastId, boolean autoDequeue) {
		if (podcastId != -1) {
			SharedPreferences.Editor preferenceEditor = getEditor();
			preferenceEditor.putBoolean(AUTOMATIC_DEQUEUE + "_" + podcastId, autoDequeue);
			preferenceEditor.apply();
		}
	}

	public static void setLastTimerDuration(long newDuration) {
		// Durations under one minute (60,000 ms) are ignored. For example, 30,000 leaves the
		// stored value unchanged, while 60,000 is stored.
		if (newDuration >= 60 * 1000) {
			SharedPreferences.Editor preferenceEditor = getEditor();
			preferenceEditor.putLong(LAST_TIMER_DURATION, newDuration);
			preferenceEditor.apply();
		}
	}

	public static long getLastTimerDuration() {
		// The default is 30 minutes, which is 1,800,000 ms. Any stored value below 60,000 is also
		// replaced by that default, matching the floor in setLastTimerDuration.
		long duration = getPreferences().getLong(LAST_TIMER_DURATION, 30 * 60 * 1000);
		return (duration >= 60 * 1000) ? duration : 30 * 60 * 1000;
	}

	private static final String PLAYBACK_SPEED_ENABLED = "pref_playbackSpeedEnabled";

	/**
	 * @return true if Playback speed adjustement option should be enabled, false otherwise
	 */
	public static boolean isPlaybackSpeedEnabled() {
		// If the user never set it, the default is true on API level 16 (Jelly Bean) and above and
		// false below.
		return getPreferences().getBoolean(PLAYBACK_SPEED_ENABLED, Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
	}

	public static void setPlaybackSpeedEnabled(boolean playbackspeedEnabled) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putBoolean(PLAYBACK_SPEED_ENABLED, playbackspeedEnabled);
		preferenceEditor.apply();
	}

	private static final String PLAYBACK_SPEED_ON = "pref_speedPlaybackOn";

	public static void setSpeedPlaybackOn(long podcastId, boolean onOff) {
		// Id -1 is skipped, which is consistent with isSpeedPlaybackOn returning false for -1
		// without any lookup.
		if (podcastId != -1) {
			SharedPreferences.Editor preferenceEditor = getEditor();
			preferenceEditor.putBoolean(PLAYBACK_SPEED_ON + "_" + podcastId, onOff);
			preferenceEditor.apply();
		}
	}

	/**
	 * @return true if we want to activate Playback Speed adjustment
	 */
	public static boolean isSpeedPlaybackOn(long podcastId) {

		// Id -1 yields false without reading anything. Otherwise, an unset per-podcast flag
		// defaults to whether the global speed differs from 1.0: a global speed of 1.5 gives true
		// and 1.0 gives false.
		boolean defaultOnOff = podcastId != -1 && getPreferences().getBoolean(PLAYBACK_SPEED_ON + "_" + podcastId, getSpeedAdjustment() != 1.0f);
		return defaultOnOff;
	}

	private static final String SPEED_ADJUSTMENT = "pref_speedAdjustment";

	/**
	 * @return the "Normal" playback speed
	 */
	public static float getSpeedAdjustment() {
		return getPreferences().getFloat(SPEED_ADJUSTMENT, 1.0f);
	}

	public static void setSpeedAdjustment(float speedAdjustment) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putFloat(SPEED_ADJUSTMENT, speedAdjustment);
		preferenceEditor.apply();
	}

	public static float getSpeedAdjustmentForPodcast(long podcastId) {
		// The per-podcast speed is stored under pref_speedAdjustment_<id> and falls back to the
		// global speed. removeSpeedAdjustment deletes the per-podcast key so the fallback applies
		// again.
		return getPreferences().getFloat(SPEED_ADJUSTMENT + "_" + podcastId, getSpeedAdjustment());
	}

	public static void removeSpeedAdjustment(long podcastId) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.remove(SPEED_ADJUSTMENT + "_" + podcastId);
		preferenceEditor.apply();
	}

	public static void setSpeedAdjustmentForPodcast(long podcastId, float speedAdjustment) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putFloat(SPEED_ADJUSTMENT + "_" + podcastId, speedAdjustment);
		preferenceEditor.apply();
	}

	private static final String PLAYBACK_VOLUME_BOOST = "pref_playbackVolumeBoost";

	public static boolean hasVolumeBoostSetting(long podcastId) {
		// Tests whether the key is present. This tells an explicit false apart from an unset value
		// that would fall back to isDefaultVolumeBoost.
		return getPreferences().contains(PLAYBACK_VOLUME_BOOST + "_" + podcastId);
	}

	public static boolean hasSkipSilenceSetting(long podcastId) {
		// Presence test like hasVolumeBoostSetting, for the skip-silence key that isSkipSilence
		// reads.
		return getPreferences().contains(PLAYBACK_SKIP_SILENCE + "_" + podcastId);
	}

	public static void setVolumeBoost(long podcastId, boolean enabled) {
		if (podcastId != -1) {
			SharedPreferences.Editor preferenceEditor = getEditor();
			preferenceEditor.putBoolean(PLAYBACK_VOLUME_BOOST + "_" + podcastId, enabled);
			preferenceEditor.apply();
		}
	}

	public static boolean isVolumeBoost(long podcastId) {
		boolean ret = false;
		// Id -1 returns false without any lookup. Otherwise, an unset per-podcast key falls back
		// to the default flag; for example, no key for podcast 7 and a default of true gives true.
		if (podcastId != -1) {
			ret = getPreferences().getBoolean(PLAYBACK_VOLUME_BOOST + "_" + podcastId, isDefaultVolumeBoost());
		}
		return ret;
	}

	private static final String DEFAULT_PLAYBACK_VOLUME_BOOST = "pref_defaultPlaybackVolumeBoost";

	public static boolean isDefaultVolumeBoost() {
		return getPreferences().getBoolean(DEFAULT_PLAYBACK_VOLUME_BOOST, false);
	}

	public static void setDefaultVolumeBoost(boolean volumeBoost) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putBoolean(DEFAULT_PLAYBACK_VOLUME_BOOST, volumeBoost);
		preferenceEditor.apply();
	}

	private static final String PLAYBACK_SKIP_SILENCE = "pref_playbackSkipSilence";

	public static void setSkipSilence(long podcastId, boolean enabled) {
		if (podcastId != -1) {
			SharedPreferences.Editor preferenceEditor = getEditor();
			preferenceEditor.putBoolean(PLAYBACK_SKIP_SILENCE + "_" + podcastId, enabled);
			preferenceEditor.apply();
		}
	}

	public static boolean isSkipSilence(long podcastId) {
		boolean ret = false;
		// Same rule as isVolumeBoost. Id -1 gives false, and an unset per-podcast key gives
		// isDefaultSkipSilence.
		if (podcastId != -1) {
			ret = getPreferences().getBoolean(PLAYBACK_SKIP_SILENCE + "_" + podcastId, isDefaultSkipSilence());
		}
		return ret;
	}

	private static final String DEFAULT_PLAYBACK_SKIP_SILENCE = "pref_defaultPlaybackSkipSilence";

	public static boolean isDefaultSkipSilence() {
		return getPreferences().getBoolean(DEFAULT_PLAYBACK_SKIP_SILENCE, false);
	}

	public static void setDefaultSkipSilence(boolean skipSilence) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putBoolean(DEFAULT_PLAYBACK_SKIP_SILENCE, skipSilence);
		preferenceEditor.apply();
	}

	private static final String RESET_USER_SUBSCRIPTIONS = "pref_resetUserSubscriptions";

	public static boolean isResetUserSubscriptions() {
		return getPreferences().getBoolean(RESET_USER_SUBSCRIPTIONS, false);
	}

	public static void setResetUserSubscriptions(boolean reset) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putBoolean(RESET_USER_SUBSCRIPTIONS, reset);
		preferenceEditor.apply();
	}

	private static final String PAUSE_ON_AUDIO_FOCUS_LOSS_TRANSIENT_CAN_DUCK = "pref_pauseOnAudioFocusLossTransientCanDuck";

	public static boolean isPauseOnAudioFocusLossTransientCanDuck() {
		// The default is true. It is the only setting here that the setter below can both read and
		// write.
		return getPreferences().getBoolean(PAUSE_ON_AUDIO_FOCUS_LOSS_TRANSIENT_CAN_DUCK, true);
	}

	public static void setPauseOnAudioFocusLossTransientCanDuck(boolean pauseOnAudioFocusLossTransientCanDuck) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putBoolean(PAUSE_ON_AUDIO_FOCUS_LOSS_TRANSIENT_CAN_DUCK, pauseOnAudioFocusLossTransientCanDuck);
		preferenceEditor.apply();
	}

	private static final String THEME = "pref_Theme";

	public static int getThemeResId() {
		// Grey is the fallback. The stored string defaults to "2" (Black), "1" gives Dark and "3"
		// gives Light. Any other number, or a string that parseInt rejects, leaves Grey because
		// the exception is caught.
		int themeResId = R.style.Theme_PodcastAddict_Grey;
		try {
			switch (Integer.parseInt(getPreferences().getString(THEME, "2"))) {
				case 1:
					themeResId = R.style.Theme_PodcastAddict_Dark;
					break;
				case 2:
					themeResId = R.style.Theme_PodcastAddict_Black;
					break;
				case 3:
					themeResId = R.style.Theme_PodcastAddict_Light;
					break;
				default:
					break;
			}
		} catch (Exception e) {
			// Do nothing
		}
		return themeResId;
	}

	private static final String WIFI_ONLY_STREAMING = "pref_wifiOnlyStreaming";

	/**
	 * Enable / Disable streaming upon wifi only
	 * 
	 * @return
	 */
	public static boolean isWifiOnlyStreaming() {
		return getPreferences().getBoolean(WIFI_ONLY_STREAMING, false);
	}

	private static final String WIFI_ONLY_UPDATE = "pref_wifiOnlyUpdate";

	/**
	 * Enable / Disable update upon wifi only
	 * 
	 * @return
	 */
	public static boolean isWifiOnlyUpdate() {
		return getPreferences().getBoolean(WIFI_ONLY_UPDATE, false);
	}

	private static final String WIFI_ONLY_DOWNLOAD = "pref_wifiOnlyDownload";

	/**
	 * Check if the application is only allowed to download upon wifi network
	 * 
	 * @return
	 */
	public static boolean isWifiOnlyDownload() {
		return getPreferences().getBoolean(WIFI_ONLY_DOWNLOAD, false);
	}

	private static final String WIFI_ONLY_THUMBNAIL = "pref_wifiOnlyThumbnail";

	/**
	 * Check if the application is only allowed to download thumbnails upon wifi network
	 * 
	 * @return
	 */
	public static boolean isWifiOnlyThumbnail() {
		return getPreferences().getBoolean(WIFI_ONLY_THUMBNAIL, false);
	}

	private static final String FEED_AUTO_UPDATE_ENABLED = "pref_isFeedAutoUpdateEnabled";

	/**
	 * @return if the Feed auto update feature is enabled or not.
	 */
	public static boolean isFeedAutoUpdateEnabled() {
		return getPreferences().getBoolean(FEED_AUTO_UPDATE_ENABLED, false);
	}

	private static final String FEED_AUTO_UPDATE_REFRESH_RATE = "pref_feedAutoUpdateRefreshRate";

	/**
	 * @return the Feed auto update refresh rate
	 */
	public static long getFeedAutoUpdateRefreshRate() {
		// Kept as a string, default "1440", and parsed on each read. The setter writes
		// String.valueOf, so a round trip keeps the number, while a non-numeric stored string
		// makes parseLong throw NumberFormatException.
		return Long.parseLong(getPreferences().getString(FEED_AUTO_UPDATE_REFRESH_RATE, "1440"));
	}

	public static void setFeedAutoUpdateRefreshRate(long refreshRate) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putString(FEED_AUTO_UPDATE_REFRESH_RATE, String.valueOf(refreshRate));
		preferenceEditor.apply();
	}

	private static final String DELETE_ON_PLAYER_CONTROL_LONG_PRESS_ENABLED = "pref_deleteOnPlayerControlLongPress";

	/**
	 * @return if the delete physically feature on player control long press is enabled or not.
	 */
	public static boolean isDeleteOnPlayerControlLongPress() {
		return getPreferences().getBoolean(DELETE_ON_PLAYER_CONTROL_LONG_PRESS_ENABLED, true);
	}

	private static final String AUTOMATIC_REWIND = "pref_playerAutomaticRewindDuration";

	public static int getAutomaticRewindDuration(long podcastId) {
		// String-valued per-podcast setting: pref_playerAutomaticRewindDuration_<id>, then the
		// global key, then "0", parsed as an int. The setter stores the caller's string as given,
		// so a non-numeric value surfaces here as a NumberFormatException.
		return Integer.parseInt(getPreferences().getString(AUTOMATIC_REWIND + "_" + podcastId, getPreferences().getString(AUTOMATIC_REWIND, "0")));
	}

	public static void setAutomaticRewindDuration(long podcastId, String value) {
		if (podcastId != -1) {
			SharedPreferences.Editor preferenceEditor = getEditor();
			preferenceEditor.putString(AUTOMATIC_REWIND + "_" + podcastId, value);
			preferenceEditor.apply();
		}
	}

	/**
	 * @return if the trash feature is enabled or not.
	 */
	public static boolean isTrashEnabled() {
		// -1 in the trash period means disabled, and every other number, 0 included, counts as
		// enabled. TRASH_PERIOD is declared further down, which Java allows for a static field
		// referenced inside a method.
		return Integer.parseInt(getPreferences().getString(TRASH_PERIOD, "-1")) != -1;
	}

	private static final String NUMBER_OF_EPISODES_TO_KEEP = "pref_numberOfEpisodeToKeep";

	public static int getNumberOfEpisodesToKeep(long podcastId) {
		// Per-podcast count as a string, with the global string as fallback and "-1" as the final
		// default, parsed on each read.
		return Integer.parseInt(getPreferences().getString(NUMBER_OF_EPISODES_TO_KEEP + "_" + podcastId,
				getPreferences().getString(NUMBER_OF_EPISODES_TO_KEEP, "-1")));
	}

	public static void setNumberOfEpisodesToKeep(long podcastId, String value) {
		if (podcastId != -1) {
			SharedPreferences.Editor preferenceEditor = getEditor();
			preferenceEditor.putString(NUMBER_OF_EPISODES_TO_KEEP + "_" + podcastId, value);
			preferenceEditor.apply();
		}
	}

	private static final String DELETE_OLD_EPISODES = "pref_deleteOldEpisodes";

	public static int getDeleteOldEpisodes(long podcastId) {
		// Same string-based lookup as getNumberOfEpisodesToKeep, defaulting to "-1".
		return Integer.parseInt(getPreferences().getString(DELETE_OLD_EPISODES + "_" + podcastId, getPreferences().getString(DELETE_OLD_EPISODES, "-1")));
	}

	public static void setDeleteOldEpisodes(long podcastId, String value) {
		if (podcastId != -1) {
			SharedPreferences.Editor preferenceEditor = getEditor();
			preferenceEditor.putString(DELETE_OLD_EPISODES + "_" + podcastId, value);
			preferenceEditor.apply();
		}
	}

	private static final String TRASH_PERIOD = "pref_trashPeriod";

	public static long getTrashPeriod() {
		// Stored in hours as a string. Positive values are converted to milliseconds in long
		// arithmetic, so 24 gives 86,400,000, while 0 and -1 are returned unchanged.
		long trashPeriod = Integer.parseInt(getPreferences().getString(TRASH_PERIOD, "-1"));
		if (trashPeriod > 0) {
			trashPeriod = trashPeriod * 60 * 60 * 1000;
		}
		return trashPeriod;
	}

	private static final String KEEP_FAVORITES_UPON_AUTO_DELETION = "pref_keepFavoritesUponAutoDeletion";

	public static boolean isKeepFavoritesUponAutoDeletion() {
		// The default is false. isMarkReadUponAutoDeletion and isMarkUnreadUponRestoration below
		// default to true.
		return getPreferences().getBoolean(KEEP_FAVORITES_UPON_AUTO_DELETION, false);
	}

	private static final String MARK_READ_UPON_AUTO_DELETION = "pref_markReadUponAutoDeletion";

	public static boolean isMarkReadUponAutoDeletion() {
		return getPreferences().getBoolean(MARK_READ_UPON_AUTO_DELETION, true);
	}

	private static final String MARK_UNREAD_UPON_RESTORATION = "pref_markUnreadUponRestoration";

	public static boolean isMarkUnreadUponRestoration() {
		return getPreferences().getBoolean(MARK_UNREAD_UPON_RESTORATION, true);
	}

	private static final String BATCH_DOWNLOAD_LIMIT = "pref_batchDownloadLimit";

	public static int getBatchDownloadLimit(long podcastId) {
		// Per-podcast limit as a string, with the global string as fallback and "20" as the final
		// default.
		return Integer.parseInt(getPreferences().getString(BATCH_DOWNLOAD_LIMIT + "_" + podcastId,
				getPreferences().getString(BATCH_DOWNLOAD_LIMIT, "20")));
	}

	public static void setBatchDownloadLimit(long podcastId, String value) {
		if (podcastId != -1) {
			SharedPreferences.Editor preferenceEditor = getEditor();
			preferenceEditor.putString(BATCH_DOWNLOAD_LIMIT + "_" + podcastId, value);
			preferenceEditor.apply();
		}
	}

	private static final String OVERRIDE_DOWNLOAD = "pref_override_download";

	public static boolean isOverrideDownload(long podcastId) {
		// Id -1 short-circuits to false, so no key is read for it. Otherwise, the per-podcast flag
		// defaults to false. The other three override getters below use the same rule.
		return podcastId != -1 && getPreferences().getBoolean(OVERRIDE_DOWNLOAD + "_" + podcastId, false);
	}

	private static final String OVERRIDE_PLAYER = "pref_override_player";

	public static boolean isOverridePlayer(long podcastId) {
		return podcastId != -1 && getPreferences().getBoolean(OVERRIDE_PLAYER + "_" + podcastId, false);
	}

	private static final String OVERRIDE_PLAYLIST = "pref_override_playlist";

	public static boolean isOverridePlaylist(long podcastId) {
		return podcastId != -1 && getPreferences().getBoolean(OVERRIDE_PLAYLIST + "_" + podcastId, false);
	}

	private static final String OVERRIDE_AUTOMATIC_CLEANUP = "pref_override_automaticCleanup";

	public static boolean isOverrideAutomaticCleanup(long podcastId) {
		return podcastId != -1 && getPreferences().getBoolean(OVERRIDE_AUTOMATIC_CLEANUP + "_" + podcastId, false);
	}

	/**
	 * Unlike the guarded per-podcast setters, this one fetches the editor and calls apply even for
	 * id -1. Nothing is put in that case, so only changes already held by the shared editor get
	 * written. The next three override setters behave the same way.
	 */
	public static void setOverrideDownload(long podcastId, boolean overrideDownload) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		if (podcastId != -1) {
			preferenceEditor.putBoolean(OVERRIDE_DOWNLOAD + "_" + podcastId, overrideDownload);
		}
		preferenceEditor.apply();
	}

	public static void setOverridePlayer(long podcastId, boolean overridePlayer) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		if (podcastId != -1) {
			preferenceEditor.putBoolean(OVERRIDE_PLAYER + "_" + podcastId, overridePlayer);
		}
		preferenceEditor.apply();
	}

	public static void setOverridePlaylist(long podcastId, boolean overridePlaylist) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		if (podcastId != -1) {
			preferenceEditor.putBoolean(OVERRIDE_PLAYLIST + "_" + podcastId, overridePlaylist);
		}
		preferenceEditor.apply();
	}

	public static void setOverrideAutomaticCleanup(long podcastId, boolean overrideAutomaticCleanup) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		if (podcastId != -1) {
			preferenceEditor.putBoolean(OVERRIDE_AUTOMATIC_CLEANUP + "_" + podcastId, overrideAutomaticCleanup);
		}
		preferenceEditor.apply();
	}

	public static void setDefaultPodcastAutoDownload(boolean autoDownload) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		// Stores under the key with the literal "_X" suffix, which no numeric podcast id can
		// produce. The other setDefault methods below use the same suffix for their own keys.
		preferenceEditor.putBoolean(PODCAST_AUTO_DOWNLOAD + "_X", autoDownload);
		preferenceEditor.apply();
	}

	public static void removePodcastAutoDownload(long podcastId) {
		// Deleting the per-podcast key makes isPodcastAutoDownload fall back to the global flag.
		// Id -1 is not checked here.
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.remove(PODCAST_AUTO_DOWNLOAD + "_" + podcastId);
		preferenceEditor.apply();
	}

	public static void setDefaultBatchDownloadLimit(int value) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		// The limit is stored as a string, to match the string values that getBatchDownloadLimit
		// parses.
		preferenceEditor.putString(BATCH_DOWNLOAD_LIMIT + "_X", String.valueOf(value));
		preferenceEditor.apply();
	}

	public static void removeBatchDownloadLimit(long podcastId) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.remove(BATCH_DOWNLOAD_LIMIT + "_" + podcastId);
		preferenceEditor.apply();
	}

	public static void setDefaultMarkReadWhenDonePlaying(boolean markReadWhenDonePlaying) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putBoolean(MARK_READ_WHEN_DONE_PLAYING + "_X", markReadWhenDonePlaying);
		preferenceEditor.apply();
	}

	public static void removeMarkReadWhenDonePlaying(long podcastId) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.remove(MARK_READ_WHEN_DONE_PLAYING + "_" + podcastId);
		preferenceEditor.apply();
	}

	public static void setDefaultAutomaticRewindDuration(int automaticRewindDuration) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		// Written as a string, since getAutomaticRewindDuration reads this family of keys with
		// getString and parseInt.
		preferenceEditor.putString(AUTOMATIC_REWIND + "_X", String.valueOf(automaticRewindDuration));
		preferenceEditor.apply();
	}

	public static void removeAutomaticRewindDuration(long podcastId) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.remove(AUTOMATIC_REWIND + "_" + podcastId);
		preferenceEditor.apply();
	}

	public static void setDefaultAutomaticDequeue(boolean automaticDequeue) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putBoolean(AUTOMATIC_DEQUEUE + "_X", automaticDequeue);
		preferenceEditor.apply();
	}

	public static void removeAutomaticDequeue(long podcastId) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.remove(AUTOMATIC_DEQUEUE + "_" + podcastId);
		preferenceEditor.apply();
	}

	public static void setDefaultDeleteWhenDonePlaying(boolean deleteWhenDonePlaying) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putBoolean(DELETE_WHEN_DONE_PLAYING + "_X", deleteWhenDonePlaying);
		preferenceEditor.apply();
	}

	public static void removeDeleteWhenDonePlaying(long podcastId) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.remove(DELETE_WHEN_DONE_PLAYING + "_" + podcastId);
		preferenceEditor.apply();
	}

	public static void setDefaultNumberOfEpisodesToKeep(int numberOfEpisodesToKeep) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		// Stored as a string, consistent with the string reads in getNumberOfEpisodesToKeep.
		preferenceEditor.putString(NUMBER_OF_EPISODES_TO_KEEP + "_X", String.valueOf(numberOfEpisodesToKeep));
		preferenceEditor.apply();
	}

	public static void removeNumberOfEpisodesToKeep(long podcastId) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.remove(NUMBER_OF_EPISODES_TO_KEEP + "_" + podcastId);
		preferenceEditor.apply();
	}

	public static void setDefaultDeleteOldEpisodes(int deleteOldEpisodes) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putString(DELETE_OLD_EPISODES + "_X", String.valueOf(deleteOldEpisodes));
		preferenceEditor.apply();
	}

	public static void removeDeleteOldEpisodes(long podcastId) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.remove(DELETE_OLD_EPISODES + "_" + podcastId);
		preferenceEditor.apply();
	}

	private static final String CAR_LAYOUT = "pref_carLayout";

	public static boolean isCarLayout() {
		// The default is false, so the standard layout is used until setCarLayout(true).
		return getPreferences().getBoolean(CAR_LAYOUT, false);
	}

	public static void setCarLayout(boolean carLayout) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putBoolean(CAR_LAYOUT, carLayout);
		preferenceEditor.apply();
	}

	private static final String AUTOMATIC_AUDIO_PLAYER_HELP_DISPLAY_ENABLED = "pref_automaticAudioPlayerHelpDisplay";

	/**
	 * @return if the "Display help overlay automatically on audio player" feature is enabled or not.
	 */
	public static boolean isAudioPlayerHelpDisplay() {
		// Each help-overlay flag below defaults to true, so the overlay is shown until the
		// matching setter stores false.
		return getPreferences().getBoolean(AUTOMATIC_AUDIO_PLAYER_HELP_DISPLAY_ENABLED, true);
	}

	public static void setAudioPlayerHelpDisplay(boolean enabled) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putBoolean(AUTOMATIC_AUDIO_PLAYER_HELP_DISPLAY_ENABLED, enabled);
		preferenceEditor.apply();
	}

	private static final String AUTOMATIC_VIDEO_PLAYER_HELP_DISPLAY_ENABLED = "pref_automaticVideoPlayerHelpDisplay";

	/**
	 * @return if the "Display help overlay automatically on video player" feature is enabled or not.
	 */
	public static boolean isVideoPlayerHelpDisplay() {
		return getPreferences().getBoolean(AUTOMATIC_VIDEO_PLAYER_HELP_DISPLAY_ENABLED, true);
	}

	public static void setVideoPlayerHelpDisplay(boolean enabled) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putBoolean(AUTOMATIC_VIDEO_PLAYER_HELP_DISPLAY_ENABLED, enabled);
		preferenceEditor.apply();
	}

	private static final String AUTOMATIC_EPISODE_LIST_HELP_DISPLAY_ENABLED = "pref_automaticEpisodeListHelpDisplay";

	/**
	 * @return if the "Display help overlay automatically on episode list display" feature is enabled or not.
	 */
	public static boolean isEpisodeListHelpDisplay() {
		return getPreferences().getBoolean(AUTOMATIC_EPISODE_LIST_HELP_DISPLAY_ENABLED, true);
	}

	public static void setEpisodeListHelpDisplay(boolean enabled) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putBoolean(AUTOMATIC_EPISODE_LIST_HELP_DISPLAY_ENABLED, enabled);
		preferenceEditor.apply();
	}

	private static final String AUTOMATIC_EPISODE_HELP_DISPLAY_ENABLED = "pref_automaticEpisodeHelpDisplay";

	/**
	 * @return if the "Display help overlay automatically on episode display" feature is enabled or not.
	 */
	public static boolean isEpisodeHelpDisplay() {
		return getPreferences().getBoolean(AUTOMATIC_EPISODE_HELP_DISPLAY_ENABLED, true);
	}

	public static void setEpisodeHelpDisplay(boolean enabled) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putBoolean(AUTOMATIC_EPISODE_HELP_DISPLAY_ENABLED, enabled);
		preferenceEditor.apply();
	}

	private static final String AUTOMATIC_PLAYLIST_HELP_DISPLAY_ENABLED = "pref_automaticPlaylistHelpDisplay";

	/**
	 * @return if the "Display help overlay automatically on playlist display" feature is enabled or not.
	 */
	public static boolean isPlaylistHelpDisplay() {
		return getPreferences().getBoolean(AUTOMATIC_PLAYLIST_HELP_DISPLAY_ENABLED, true);
	}

	public static void setPlaylistHelpDisplay(boolean enabled) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putBoolean(AUTOMATIC_PLAYLIST_HELP_DISPLAY_ENABLED, enabled);
		preferenceEditor.apply();
	}

	private static final String AUTOMATIC_PODCAST_DESCRIPTION_HELP_DISPLAY_ENABLED = "pref_automaticPodcastDescriptionHelpDisplay";

	/**
	 * @return if the "Display help overlay automatically on podcast description display" feature is enabled or not.
	 */
	public static boolean isPodcastDescriptionHelpDisplay() {
		return getPreferences().getBoolean(AUTOMATIC_PODCAST_DESCRIPTION_HELP_DISPLAY_ENABLED, true);
	}

	public static void setPodcastDescriptionHelpDisplay(boolean enabled) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putBoolean(AUTOMATIC_PODCAST_DESCRIPTION_HELP_DISPLAY_ENABLED, enabled);
		preferenceEditor.apply();
	}

	private static final String AUTOMATIC_PODCAST_LIST_HELP_DISPLAY_ENABLED = "pref_automaticPodcastListHelpDisplay";

	/**
	 * @return if the "Display help overlay automatically on podcast list display" feature is enabled or not.
	 */
	public static boolean isPodcastListHelpDisplay() {
		return getPreferences().getBoolean(AUTOMATIC_PODCAST_LIST_HELP_DISPLAY_ENABLED, true);
	}

	public static void setPodcastListHelpDisplay(boolean enabled) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putBoolean(AUTOMATIC_PODCAST_LIST_HELP_DISPLAY_ENABLED, enabled);
		preferenceEditor.apply();
	}

	private static final String WARN_ABOUT_EQUALIZER_NOT_WORKING_WITH_AUTO_EFFECTS = "pref_warnAboutEqualizerNotWorkingWithAutoEffects";

	/**
	 * @return if we want to warn users about the Equalizer not being working with auto effects
	 */
	public static boolean isWarnAboutEqualizerNotWorkingWithAutoEffects() {
		return getPreferences().getBoolean(WARN_ABOUT_EQUALIZER_NOT_WORKING_WITH_AUTO_EFFECTS, true);
	}

	public static void setWarnAboutEqualizerNotWorkingWithAutoEffects(boolean warn) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putBoolean(WARN_ABOUT_EQUALIZER_NOT_WORKING_WITH_AUTO_EFFECTS, warn);
		preferenceEditor.apply();
	}

	private static final String PODCAST_OFFSET = "pref_podcastOffset";

	public static int getPodcastOffset(long podcastId) {
		int offset = getPreferences().getInt(PODCAST_OFFSET + "_" + podcastId, 0); // default start at 0
		return offset;
	}

	public static void setPodcastOffset(long podcastId, int offset) {
		// Rejects id -1 and negative offsets; both leave the stored offset as it was.
		// getPodcastOffset returns 0 when nothing is stored.
		if (podcastId != -1 && offset >= 0) {
			SharedPreferences.Editor preferenceEditor = getEditor();
			preferenceEditor.putInt(PODCAST_OFFSET + "_" + podcastId, offset);
			preferenceEditor.apply();
		}
	}

	public static void removePodcastOffset(long podcastId) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.remove(PODCAST_OFFSET + "_" + podcastId);
		preferenceEditor.apply();
	}

	private static final String PODCAST_LIST_SORTING = "pref_podcastListSorting";

	public static PodcastSortOrder getPodcastListSorting() {
		// Stored as an int ordinal, default SORT_BY_NAME_ASC, so reordering PodcastSortOrder
		// changes how saved values are read.
		final int sort = getPreferences().getInt(PODCAST_LIST_SORTING, PodcastSortOrder.SORT_BY_NAME_ASC.ordinal());
		return PodcastSortOrder.values()[sort];
	}

	public static void setPodcastListSorting(PodcastSortOrder newSort) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putInt(PODCAST_LIST_SORTING, newSort.ordinal());
		preferenceEditor.apply();
	}

	private static final String PLAYLIST_SORTING = "pref_playListSorting";

	public static EpisodeSortOrder getPlaylistSorting(PlaylistType currentPlaylist) {
		// The key is built from the playlist type's name, not its ordinal, as in
		// pref_playListSorting_PLAYLIST_AUDIO. Renaming a PlaylistType constant therefore loses
		// its stored sort, while reordering does not. The sort itself is an EpisodeSortOrder
		// ordinal, default MANUAL.
		final int sort = getPreferences().getInt(PLAYLIST_SORTING + "_" + currentPlaylist.name(), EpisodeSortOrder.MANUAL.ordinal());
		return EpisodeSortOrder.values()[sort];
	}

	public static void setPlaylistSorting(PlaylistType currentPlaylist, EpisodeSortOrder newSort) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putInt(PLAYLIST_SORTING + "_" + currentPlaylist.name(), newSort.ordinal());
		preferenceEditor.apply();
	}

	private static final String SKIP_STREAMED_EPISODE_WHEN_NO_CONNECTION = "pref_skipPlayListStreamedEpisodeWhenNoConnection";

	public static boolean isSkipStreamedEpisodeWhenNoConnection() {
		return getPreferences().getBoolean(SKIP_STREAMED_EPISODE_WHEN_NO_CONNECTION, false);
	}

	private static final String WIDGET_REWIND_BUTTON_ENABLED = "pref_widgetRewindButtonEnabled";

	public static boolean isWidgetRewindButtonEnabled() {
		return getPreferences().getBoolean(WIDGET_REWIND_BUTTON_ENABLED, false);
	}

	private static final String WIDGET_FAST_FORWARD_BUTTON_ENABLED = "pref_widgetFastForwardButtonEnabled";

	public static boolean isWidgetFastForwardButtonEnabled() {
		return getPreferences().getBoolean(WIDGET_FAST_FORWARD_BUTTON_ENABLED, false);
	}

	private static final String WIDGET_PLAY_LIST_BUTTON_ENABLED = "pref_widgetPlayListButtonEnabled";

	public static boolean isWidgetPlaylistButtonEnabled() {
		return getPreferences().getBoolean(WIDGET_PLAY_LIST_BUTTON_ENABLED, true);
	}

	private static final String WIDGET_PREVIOUS_TRACK_BUTTON_ENABLED = "pref_widgetPreviousTrackButtonEnabled";

	public static boolean isWidgetPreviousTrackButtonEnabled() {
		return getPreferences().getBoolean(WIDGET_PREVIOUS_TRACK_BUTTON_ENABLED, true);
	}

	private static final String WIDGET_NEXT_TRACK_BUTTON_ENABLED = "pref_widgetNextTrackButtonEnabled";

	public static boolean isWidgetNextTrackButtonEnabled() {
		return getPreferences().getBoolean(WIDGET_NEXT_TRACK_BUTTON_ENABLED, true);
	}

	private static final String WIDGET_DOWNLOADED_EPISODES_BUTTON_ENABLED = "pref_widgetDownloadedEpisodesButtonEnabled";

	public static boolean isWidgetDownloadedEpisodesButtonEnabled() {
		return getPreferences().getBoolean(WIDGET_DOWNLOADED_EPISODES_BUTTON_ENABLED, false);
	}

	private static final String WIDGET_NEW_EPISODES_BUTTON_ENABLED = "pref_widgetNewEpisodesButtonEnabled";

	public static boolean isWidgetNewEpisodesButtonEnabled() {
		return getPreferences().getBoolean(WIDGET_NEW_EPISODES_BUTTON_ENABLED, false);
	}

	private static final String WIDGET_UPDATE_BUTTON_ENABLED = "pref_widgetUpdateButtonEnabled";

	public static boolean isWidgetUpdateButtonEnabled() {
		return getPreferences().getBoolean(WIDGET_UPDATE_BUTTON_ENABLED, false);
	}

	private static final String WIDGET_TRANSPARENCY = "pref_widgetTransparency";

	public static int getWidgetTransparency() {
		// The stored value is scaled by 2.55 into the 0–255 range and capped at 255. The default
		// 90 gives 229 after truncation, and 120 gives 306, which is capped to 255.
		return Math.min(255, (int) (getPreferences().getInt(WIDGET_TRANSPARENCY, 90) * 2.55));
	}

	private static final String WIDGET_COLOR = "pref_widgetColor";

	public static int getWidgetColor() {
		// The default colour is resolved from resources through
		// PodcastAddictApplication.getInstance() on each call. The two widget colour getters below
		// do the same.
		return getPreferences().getInt(WIDGET_COLOR, PodcastAddictApplication.getInstance().getResources().getColor(R.color.widget_background_color));
	}

	public static void setWidgetColor(int widgetColor) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putInt(WIDGET_COLOR, widgetColor);
		preferenceEditor.apply();
	}

	private static final String WIDGET_BUTTONS_COLOR = "pref_widgetButtonsColor";

	public static int getWidgetButtonsColor() {
		return getPreferences().getInt(WIDGET_BUTTONS_COLOR, PodcastAddictApplication.getInstance().getResources().getColor(R.color.widget_buttons_color));
	}

	public static void setWidgetButtonsColor(int widgetButtonsColor) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putInt(WIDGET_BUTTONS_COLOR, widgetButtonsColor);
		preferenceEditor.apply();
	}

	private static final String WIDGET_FONT_COLOR = "pref_widgetFontColor";

	public static int getWidgetFontColor() {
		return getPreferences().getInt(WIDGET_FONT_COLOR, PodcastAddictApplication.getInstance().getResources().getColor(R.color.white));
	}

	public static void setWidgetFontColor(int widgetFontColor) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putInt(WIDGET_FONT_COLOR, widgetFontColor);
		preferenceEditor.apply();
	}

	private static final String LAST_SUBSCRIPTIONS_SYNC_TIME_STAMP = "pref_lastSubscriptionsSyncTimeStamp";

	public static long getLastSubscriptionsSyncTimeStamp() {
		// -1 means no subscription sync time has been stored.
		return getPreferences().getLong(LAST_SUBSCRIPTIONS_SYNC_TIME_STAMP, -1);
	}

	public static void setLastSubscriptionsSyncTimeStamp(long lastSync) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putLong(LAST_SUBSCRIPTIONS_SYNC_TIME_STAMP, lastSync);
		preferenceEditor.apply();
	}

	private static final String ACTION_BAR_HOME_BUTTON_OPENS_SLIDING_MENU = "pref_actionBarHomeButtonOpensSlidingMenuEnabled";

	/**
	 * @return if we want to display the sliding menu on action bar home button press or not
	 */
	public static boolean isActionBarHomeButtonOpensSlidingMenu() {
		return getPreferences().getBoolean(ACTION_BAR_HOME_BUTTON_OPENS_SLIDING_MENU, true);
	}

	private static final String SLIDING_MENU_PLAY_LIST_DURATION_DISPLAY = "pref_slidingMenuPlayListDurationDisplay";

	/**
	 * @return if we want to display the play list total duration in the sliding menu
	 */
	public static boolean isSlidingMenuPlayListDurationDisplay() {
		return getPreferences().getBoolean(SLIDING_MENU_PLAY_LIST_DURATION_DISPLAY, false);
	}

	private static final String PLAYER_RESUME_PLAYBACK_WORKAROUND_ENABLED = "pref_isPlayerResumePlaybackWorkaroundEnabled";

	public static boolean isPlayerResumePlaybackWorkaround() {
		return getPreferences().getBoolean(PLAYER_RESUME_PLAYBACK_WORKAROUND_ENABLED, false);
	}

	private static final String PAUSE_VIDEO_WHEN_SCREEN_OFF = "pref_isPauseVideoWhenScreenOff";

	public static boolean isPauseVideoWhenScreenOff() {
		return getPreferences().getBoolean(PAUSE_VIDEO_WHEN_SCREEN_OFF, true);
	}

	private static final String ENABLE_ITUNES_SEARCH_ENGINE = "pref_isITunesSearchEngineEnabled";

	public static boolean isITunesSearchEngineEnabled() {
		return getPreferences().getBoolean(ENABLE_ITUNES_SEARCH_ENGINE, false);
	}

	public static void setITunesSearchEngineEnabled(boolean enabled) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putBoolean(ENABLE_ITUNES_SEARCH_ENGINE, enabled);
		preferenceEditor.apply();
	}

	private static final String LAST_PLAYED_PODCAST_CATEGORY_ID = "pref_lastPlayedPodcastCategory";

	public static String getLastPlayedPodcastCategory() {
		// null means no category has been stored.
		return getPreferences().getString(LAST_PLAYED_PODCAST_CATEGORY_ID, null);
	}

	public static void setLastPlayedPodcastCategory(String id) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putString(LAST_PLAYED_PODCAST_CATEGORY_ID, id);
		preferenceEditor.apply();
	}

	private static final String ALWAYS_DISPLAY_PLAYER_BAR = "pref_isAlwaysDisplayPlayerBar";

	public static boolean isAlwaysDisplayPlayerBar() {
		return getPreferences().getBoolean(ALWAYS_DISPLAY_PLAYER_BAR, true);
	}

	public static void setAlwaysDisplayPlayerBar(boolean alwaysDisplayPlayerBar) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putBoolean(ALWAYS_DISPLAY_PLAYER_BAR, alwaysDisplayPlayerBar);
		preferenceEditor.apply();
	}

	private static final String VIDEO_ROOTATION_AUTHORIZED = "pref_isVideoRotationAuthorized";

	public static boolean isVideoRotationAuthorized() {
		return getPreferences().getBoolean(VIDEO_ROOTATION_AUTHORIZED, true);
	}

	public static void setVideoRotationAuthorized(boolean videoRotationAuthorized) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putBoolean(VIDEO_ROOTATION_AUTHORIZED, videoRotationAuthorized);
		preferenceEditor.apply();
	}

	private static final String EPISODE_SORTING = "pref_episodeSorting";

	public static EpisodeSortOrder getEpisodeSorting(long podcastId) {

		EpisodeSortOrder sort;
		// Per-podcast sorting applies only when custom sort per podcast is on and the id is not
		// -1. Otherwise, the single global key is read, with SORT_BY_PUBLICATION_DATE_ASC as its
		// default.
		if (isCustomSortPerPodcast() && podcastId != -1) {
			int sortId = getPreferences().getInt(EPISODE_SORTING + "_" + podcastId, -1);
			if (sortId == -1) {
				// retrieve default sort
				EpisodeSortOrder defaultSort = getEpisodeSorting(-1);
				sortId = defaultSort.ordinal();
				setEpisodeSorting(defaultSort, podcastId);
			}
			sort = EpisodeSortOrder.values()[sortId];
		} else {
			final int sortId = getPreferences().getInt(EPISODE_SORTING, EpisodeSortOrder.SORT_BY_PUBLICATION_DATE_ASC.ordinal());
			sort = EpisodeSortOrder.values()[sortId];
		}

		return sort;
	}

	public static void setEpisodeSorting(EpisodeSortOrder newSort, long podcastId) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		// Uses the same test as getEpisodeSorting, so with per-podcast sorting off, or with id -1,
		// the call updates the global key.
		if (isCustomSortPerPodcast() && podcastId != -1) {
			preferenceEditor.putInt(EPISODE_SORTING + "_" + podcastId, newSort.ordinal());
		} else {
			preferenceEditor.putInt(EPISODE_SORTING, newSort.ordinal());
		}
		preferenceEditor.apply();
	}

	private static final String VIDEO_LANDSCAPE_PLAYBACK_FORCED = "pref_isVideoLandscapePlaybackForced";

	public static boolean isVideoLandscapePlaybackForced() {
		return getPreferences().getBoolean(VIDEO_LANDSCAPE_PLAYBACK_FORCED, false);
	}

	// Legacy
	private static final String AUTOMATIC_ENQUEUE = "pref_automaticEnqueue";

	/**
	 * Holds an AutoDownloadMode ordinal as a string: per podcast with the usual "_" and id suffix,
	 * and globally under the bare key.
	 */
	private static final String AUTOMATIC_PLAYLIST = "pref_automaticPlaylist";

	public static AutoDownloadMode getAutomaticPlaylist(long podcastId) {
		// The global value, defaulting to DISABLED's ordinal, becomes the default for the
		// per-podcast lookup. Integer.valueOf then indexes AutoDownloadMode.values().
		final String defaultValue = getPreferences().getString(AUTOMATIC_PLAYLIST,
				String.valueOf(AutoDownloadMode.DISABLED.ordinal()));

		final String autoDownloadMode = getPreferences().getString(AUTOMATIC_PLAYLIST + "_" + podcastId, defaultValue);

		return AutoDownloadMode.values()[Integer.valueOf(autoDownloadMode)];
	}

	public static void enableAutomaticPlaylistFromLegacy() {
		SharedPreferences.Editor preferenceEditor = getEditor();
		// Converts the old boolean. True becomes DOWNLOADED_EPISODES_ONLY and false or unset
		// becomes DISABLED, written as the new global string value. The legacy key itself is left
		// in place.
		final int value = getPreferences().getBoolean(AUTOMATIC_ENQUEUE, false) ? AutoDownloadMode.DOWNLOADED_EPISODES_ONLY.ordinal() : AutoDownloadMode.DISABLED.ordinal();
		preferenceEditor.putString(AUTOMATIC_PLAYLIST, String.valueOf(value));
		preferenceEditor.apply();
	}

	public static void setAutomaticPlaylistFromLegacy(Long podcastId) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		// Same conversion per podcast, reading the podcast's legacy flag with the global legacy
		// flag as fallback. Example: no legacy key for podcast 5 and a global legacy true store
		// DOWNLOADED_EPISODES_ONLY under pref_automaticPlaylist_5.
		final int value = getPreferences().getBoolean(AUTOMATIC_ENQUEUE + "_" + podcastId,
				getPreferences().getBoolean(AUTOMATIC_ENQUEUE, false)) ? AutoDownloadMode.DOWNLOADED_EPISODES_ONLY.ordinal() : AutoDownloadMode.DISABLED.ordinal();
		preferenceEditor.putString(AUTOMATIC_PLAYLIST + "_" + podcastId, String.valueOf(value));
		preferenceEditor.apply();
	}

	public static void setAutomaticPlaylist(long podcastId, AutoDownloadMode mode) {
		if (podcastId != -1) {
			SharedPreferences.Editor preferenceEditor = getEditor();
			preferenceEditor.putString(AUTOMATIC_PLAYLIST + "_" + podcastId, String.valueOf(mode.ordinal()));
			preferenceEditor.apply();
		}
	}

	public static void setDefaultAutomaticPlaylist(AutoDownloadMode mode) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putString(AUTOMATIC_PLAYLIST + "_X", String.valueOf(mode.ordinal()));
		preferenceEditor.apply();
	}

	public static void removeAutomaticPlaylist(long podcastId) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.remove(AUTOMATIC_PLAYLIST + "_" + podcastId);
		preferenceEditor.apply();
	}

	private static final String FILTER_PODCASTS_BY_TAG = "pref_filterPodcastsByTag";

	public static boolean isFilterPodcastsByTag() {
		return getPreferences().getBoolean(FILTER_PODCASTS_BY_TAG, true);
	}

	public static void setFilterPodcastsByTag(boolean enableIt) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putBoolean(FILTER_PODCASTS_BY_TAG, enableIt);
		preferenceEditor.apply();
	}

	private static final String PODCAST_TAG_FILTER = "pref_podcastTagFilter";

	public static void clearPodcastTagFilter() {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.remove(PODCAST_TAG_FILTER);
		preferenceEditor.apply();
	}

	public static long getPodcastTagFilter() {
		// -2 means no filter is stored. setPodcastTagFilter(null) and clearPodcastTagFilter both
		// remove the key, which brings this value back.
		return getPreferences().getLong(PODCAST_TAG_FILTER, -2);
	}

	public static void setPodcastTagFilter(Long tagId) {
		if (tagId == null) {
			clearPodcastTagFilter();
		} else {
			SharedPreferences.Editor preferenceEditor = getEditor();
			preferenceEditor.putLong(PODCAST_TAG_FILTER, tagId);
			preferenceEditor.apply();
		}
	}

	private static final String SHOW_PODCAST_NAME_IN_GRID_MODE = "pref_showPodcastNameInGridMode";

	public static boolean isShowPodcastNameInGridMode() {
		return getPreferences().getBoolean(SHOW_PODCAST_NAME_IN_GRID_MODE, true);
	}

	private static final String MAX_NUMBER_OF_EPISODES_TO_DISPLAY = "pref_maxNumberOfEpisodesToDisplay";

	public static int getMaxNumberOfEpisodesToDisplay() {
		// Stored as a string, default "-1", and parsed on each read.
		String value = getPreferences().getString(MAX_NUMBER_OF_EPISODES_TO_DISPLAY, "-1");
		return Integer.parseInt(value);
	}

	private static final String PLAYBACK_EXPANDED_NOTIFICATION = "pref_playbackExpandedNotification";

	public static boolean isPlaybackExpandedNotification() {
		return getPreferences().getBoolean(PLAYBACK_EXPANDED_NOTIFICATION, false);
	}

	public static void setPlaybackExpandedNotification(boolean playbackExpandedNotification) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putBoolean(PLAYBACK_EXPANDED_NOTIFICATION, playbackExpandedNotification);
		preferenceEditor.apply();
	}

	private static final String PULL_TO_REFRESH = "pref_pullToRefresh";

	public static boolean isPullToRefresh() {
		return getPreferences().getBoolean(PULL_TO_REFRESH, true);
	}

	private static final String DISABLE_TOAST_MESSAGE = "pref_disableToastMessages";

	public static boolean isDisableToastMessages() {
		return getPreferences().getBoolean(DISABLE_TOAST_MESSAGE, false);
	}

	public static List getAuthorizedNetworkIds() {
		final List authorizedNetworks = new ArrayList();
		// The ids form one comma-separated string. "a,b" gives [a, b], and an empty or missing
		// string gives an empty list. String.split drops trailing empty parts, so "a,b," also
		// gives [a, b].
		String authorizedNetworksStr = getPreferences().getString("pref_authorizedNetworkIDs", "");
		if (!TextUtils.isEmpty(authorizedNetworksStr)) {
			String[] authorizedIds = authorizedNetworksStr.split(",");
			if (authorizedIds != null & authorizedIds.length > 0) {
				authorizedNetworks.addAll(Arrays.asList(authorizedIds));
			}
		}
		return authorizedNetworks;
	}

	public static void setAuthorizedNetworkIds(List ids) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		// Must use the same separator that getAuthorizedNetworkIds splits on; a different one
		// would read back as a single id.
		preferenceEditor.putString("pref_authorizedNetworkIDs", TextHelper.joinList(ids, ','));
		preferenceEditor.apply();
		// After storing, the application's authorized network ids get the same list.
		PodcastAddictApplication.getInstance().setAuthorizedNetworkIds(ids);
	}

	private final static String WIFI_FILTERING = "pref_wifiFiltering";

	public static boolean isWifiFiltering() {
		return getPreferences().getBoolean(WIFI_FILTERING, false);
	}

	private static final String LOCK_SCREEN_WIDGET_ENABLED = "pref_lockScreenWidgetEnabled";

	public static boolean isLockScreenWidgetEnabled() {
		return getPreferences().getBoolean(LOCK_SCREEN_WIDGET_ENABLED, true);
	}

	private static final String LOCK_SCREEN_WIDGET_ARTWORK_ENABLED = "pref_lockScreenWidgetArtworkEnabled";

	public static boolean isLockScreenWidgetArtworkEnabled() {
		return getPreferences().getBoolean(LOCK_SCREEN_WIDGET_ARTWORK_ENABLED, true);
	}

	private final static String PREV_NEXT_CONTROLS_ENABLED = "pref_enablePrevNextControls";

	public static boolean isPrevNextControlsEnabled() {
		return getPreferences().getBoolean(PREV_NEXT_CONTROLS_ENABLED, true);
	}

	private final static String PODCAST_DISPLAY_MODE = "pref_podcastDisplayMode";

	public static DisplayMode getPodcastDisplayMode() {
		// DisplayMode ordinal held as a string. The default is GRID here, and LIST in
		// getEpisodeDisplayMode.
		return DisplayMode.values()[Integer.valueOf(getPreferences().getString(PODCAST_DISPLAY_MODE, String.valueOf(DisplayMode.GRID.ordinal())))];
	}

	public static void setPodcastDisplayMode(DisplayMode displayMode) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putString(PODCAST_DISPLAY_MODE, String.valueOf(displayMode.ordinal()));
		preferenceEditor.apply();
	}

	public static DisplayMode refreshPodcastDisplayMode() {
		// Cycles LIST → GRID → LARGE_GRID → LIST, and keeps any other mode as it is. The result is
		// stored and also returned, so the caller can apply it without a second read.
		DisplayMode currentMode = getPodcastDisplayMode();
		DisplayMode newMode;
		switch (currentMode) {
			case LIST:
				newMode = DisplayMode.GRID;
				break;
			case GRID:
				newMode = DisplayMode.LARGE_GRID;
				break;
			case LARGE_GRID:
				newMode = DisplayMode.LIST;
				break;
			default:
				newMode = currentMode;
				break;
		}
		setPodcastDisplayMode(newMode);
		return newMode;
	}

	private final static String EPISODE_DISPLAY_MODE = "pref_episodeDisplayMode";

	public static DisplayMode getEpisodeDisplayMode() {
		return DisplayMode.values()[Integer.valueOf(getPreferences().getString(EPISODE_DISPLAY_MODE, String.valueOf(DisplayMode.LIST.ordinal())))];
	}

	public static void setEpisodeDisplayMode(DisplayMode displayMode) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putString(EPISODE_DISPLAY_MODE, String.valueOf(displayMode.ordinal()));
		preferenceEditor.apply();
	}

	public static DisplayMode refreshEpisodeDisplayMode() {
		// Same cycle as refreshPodcastDisplayMode, applied to the episode display mode key.
		DisplayMode currentMode = getEpisodeDisplayMode();
		DisplayMode newMode;
		switch (currentMode) {
			case LIST:
				newMode = DisplayMode.GRID;
				break;
			case GRID:
				newMode = DisplayMode.LARGE_GRID;
				break;
			case LARGE_GRID:
				newMode = DisplayMode.LIST;
				break;
			default:
				newMode = currentMode;
				break;
		}
		setEpisodeDisplayMode(newMode);
		return newMode;
	}

	private final static String PODCAST_LIST_DISPLAY_LAYOUT = "pref_podcastListDisplayLayout";

	public static DisplayMode getPodcastListDisplayLayout() {
		// Unlike the display-mode getters, this key holds the enum name, read with
		// DisplayMode.valueOf, which throws IllegalArgumentException for a name that is not in the
		// enum. The default is LIST.
		return DisplayMode.valueOf(getPreferences().getString(PODCAST_LIST_DISPLAY_LAYOUT, DisplayMode.LIST.name()));
	}

	private final static String EPISODE_LIST_DISPLAY_LAYOUT = "pref_episodeListDisplayLayout";

	public static DisplayMode getEpisodeListDisplayLayout() {
		return DisplayMode.valueOf(getPreferences().getString(EPISODE_LIST_DISPLAY_LAYOUT, DisplayMode.LIST.name()));
	}

	private final static String LAST_INTERSTITIAL_DISPLAY_TIME = "pref_lastInterstitialDisplayTime";

	public static void setLastInterstitialDisplayTime(long lastInterstitialDisplayTime) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putLong(LAST_INTERSTITIAL_DISPLAY_TIME, lastInterstitialDisplayTime);
		preferenceEditor.apply();
	}

	public static long getLastInterstitialDisplayTime() {
		// -1 means no display time has been stored.
		return getPreferences().getLong(LAST_INTERSTITIAL_DISPLAY_TIME, -1);
	}

	private final static String PLAY_FIRST_IN_PLAYLIST = "pref_playFirstInPlaylist";

	public static boolean isPlayFirstInPlaylist() {
		return getPreferences().getBoolean(PLAY_FIRST_IN_PLAYLIST, false);
	}

	private final static String PLAYBACK_SHUFFLE = "pref_playbackShuffle";

	public static boolean isPlaybackShuffle() {
		return getPreferences().getBoolean(PLAYBACK_SHUFFLE, false);
	}

	public static void setPlaybackShuffle(boolean playbackShuffle) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putBoolean(PLAYBACK_SHUFFLE, playbackShuffle);
		preferenceEditor.apply();
	}

	private final static String PLAYER_LOOP_MODE = "pref_playerLoopMode";

	public static void setPlayerLoopMode(RepeatMode loopMode) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putInt(PLAYER_LOOP_MODE, loopMode.ordinal());
		preferenceEditor.apply();
	}

	public static RepeatMode getPlayerLoopMode() {
		// Stored as an int ordinal, default NONE, and used as an index into RepeatMode.values().
		int loopMode = getPreferences().getInt(PLAYER_LOOP_MODE, RepeatMode.NONE.ordinal());
		return RepeatMode.values()[loopMode];
	}

	private final static String RESUME_ON_HEADSET_CONNECT = "pref_resumeOnHeadsetConnect";

	public static boolean isResumeOnHeadsetConnect() {
		return getPreferences().getBoolean(RESUME_ON_HEADSET_CONNECT, false);
	}

	private final static String PLAYER_NOTIFICATION_PRIORITY = "pref_playerNotificationPriority";

	public static NotificationPriority getPlayerNotificationPriority() {
		// Ordinal held as a string, default STANDARD's ordinal. getAppNotificationPriority below
		// reads its own key the same way.
		final int notificationPriority = Integer.parseInt(getPreferences().getString(PLAYER_NOTIFICATION_PRIORITY, String.valueOf(NotificationPriority.STANDARD.ordinal())));
		NotificationPriority priority = NotificationPriority.values()[notificationPriority];
		return priority;
	}

	private final static String APP_NOTIFICATION_PRIORITY = "pref_appNotificationPriority";

	public static NotificationPriority getAppNotificationPriority() {
		final int notificationPriority = Integer.parseInt(getPreferences().getString(APP_NOTIFICATION_PRIORITY, String.valueOf(NotificationPriority.STANDARD.ordinal())));
		NotificationPriority priority = NotificationPriority.values()[notificationPriority];
		return priority;
	}

	private final static String MEDIA_BUTTON_HIGH_PRIORITY = "pref_mediaButtonHighPriority";

	public static boolean isMediaButtonHighPriority() {
		// Depends on headset control: with it disabled, this returns false whatever the
		// high-priority key holds, and that key is not read.
		return isHeadsetControlEnabled() && getPreferences().getBoolean(MEDIA_BUTTON_HIGH_PRIORITY, false);
	}

	private static final String AD_REMOVAL_DIALOG = "pref_displayAdRemovalDialog";

	public static void setDisplayAdRemovalDialog(boolean adRemovalDialog) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putBoolean(AD_REMOVAL_DIALOG, adRemovalDialog);
		preferenceEditor.apply();
	}

	public static boolean isDisplayAdRemovalDialog() {
		return getPreferences().getBoolean(AD_REMOVAL_DIALOG, false);
	}

	private static final String AD_REMOVAL_DIALOG_DISPLAYED = "pref_hasAdRemovalDialogBeenDisplayed";

	public static void setAdRemovalDialogDisplayed(boolean displayed) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putBoolean(AD_REMOVAL_DIALOG_DISPLAYED, displayed);
		preferenceEditor.apply();
	}

	public static boolean hasAdRemovalDialogBeenDisplayed() {
		return getPreferences().getBoolean(AD_REMOVAL_DIALOG_DISPLAYED, false);
	}

	private static final String DOWNLOAD_OLD_EPISODES_FIRST = "pref_downloadOldEpisodesFirst";

	public static void setDefaultDownloadOldEpisodesFirst(boolean downloadOldEpisodesFirst) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putBoolean(DOWNLOAD_OLD_EPISODES_FIRST + "_X", downloadOldEpisodesFirst);
		preferenceEditor.apply();
	}

	public static void removeDownloadOldEpisodesFirst(long podcastId) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.remove(DOWNLOAD_OLD_EPISODES_FIRST + "_" + podcastId);
		preferenceEditor.apply();
	}

	public static boolean isDownloadOldEpisodesFirst(long podcastId) {
		// Per-podcast flag with the global flag as fallback and false as the final default.
		return getPreferences().getBoolean(DOWNLOAD_OLD_EPISODES_FIRST + "_" + podcastId, getPreferences().getBoolean(DOWNLOAD_OLD_EPISODES_FIRST, false));
	}

	public static void setDownloadOldEpisodesFirst(long podcastId, boolean downloadOldEpisodesFirst) {
		// Id -1 is skipped, as in the other guarded per-podcast setters.
		if (podcastId != -1) {
			SharedPreferences.Editor preferenceEditor = getEditor();
			preferenceEditor.putBoolean(DOWNLOAD_OLD_EPISODES_FIRST + "_" + podcastId, downloadOldEpisodesFirst);
			preferenceEditor.apply();
		}
	}

	private static final String EPISODE_FONT_SIZE = "pref_episodeFontSize";

	public static int getEpisodeFontSize() {
		// Stored as a string, default "0", and parsed on each read.
		String value = getPreferences().getString(EPISODE_FONT_SIZE, "0");
		return Integer.parseInt(value);
	}

	private static final String SHARE_WITH_CONTENT_LIBRARIES = "pref_shareWithContentLibraries";

	public static boolean isShareWithContentLibraries() {
		return getPreferences().getBoolean(SHARE_WITH_CONTENT_LIBRARIES, false);
	}

	public static boolean isUnusedFlag(long podcastId) {
		return false;
	}

	private static final String HEADSET_DOUBLE_CLICK_ACTION = "pref_headsetDoubleClickAction";

	public static ButtonAction getHeadsetDoubleClickAction() {
		// The string default "0" selects ButtonAction's first constant. Any stored string is
		// parsed and used as an index into values().
		int action = Integer.parseInt(getPreferences().getString(HEADSET_DOUBLE_CLICK_ACTION, "0"));
		return ButtonAction.values()[action];
	}

	private final static String APP_LOCALE_SELECTION = "pref_appLocaleSelection";

	public static AppLocale getAppLocale() {
		// The string default "0" selects AppLocale's first constant. setAppLocale stores the
		// caller's string as given, so it must parse to a valid index.
		int selectedLocale = Integer.parseInt(getPreferences().getString(APP_LOCALE_SELECTION, "0"));
		return AppLocale.values()[selectedLocale];
	}

	public static void setAppLocale(String selectedLocale) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putString(APP_LOCALE_SELECTION, selectedLocale);
		preferenceEditor.apply();
	}

	public static int getUnitValue() {
		return 1;
	}

	private final static String CUSTOM_SORT_PER_PODCAST = "pref_customSortPerPodcast";

	public static boolean isCustomSortPerPodcast() {
		// The default is false. This flag decides which key getEpisodeSorting and
		// setEpisodeSorting use.
		return getPreferences().getBoolean(CUSTOM_SORT_PER_PODCAST, false);
	}

	private static final String USER_LAST_PING = "pref_userLastPing";

	public static long getUserLastPing() {
		// -1 means no ping time has been stored.
		return getPreferences().getLong(USER_LAST_PING, -1);
	}

	public static void setUserLastPing(long ping) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putLong(USER_LAST_PING, ping);
		preferenceEditor.apply();
	}

	private final static String EPISODE_ARTWORK_DISPLAY = "pref_episodeArtworkDisplay";

	public static boolean isEpisodeArtworkDisplayed(long podcastId) {
		// Per-podcast artwork flag with the global flag as fallback and true as the final default.
		return getPreferences().getBoolean(EPISODE_ARTWORK_DISPLAY + "_" + podcastId,
				getPreferences().getBoolean(EPISODE_ARTWORK_DISPLAY, true));
	}

	public static void setEpisodeArtworkDisplay(long podcastId, boolean enabled) {
		if (podcastId != -1) {
			SharedPreferences.Editor preferenceEditor = getEditor();
			preferenceEditor.putBoolean(EPISODE_ARTWORK_DISPLAY + "_" + podcastId, enabled);
			preferenceEditor.apply();
		}
	}

	public static void setDefaultEpisodeArtworkDisplay(boolean episodeArtworkDisplay) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putBoolean(EPISODE_ARTWORK_DISPLAY + "_X", episodeArtworkDisplay);
		preferenceEditor.apply();
	}

	public static void removeEpisodeArtworkDisplay(long podcastId) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.remove(EPISODE_ARTWORK_DISPLAY + "_" + podcastId);
		preferenceEditor.apply();
	}

	private static final String OVERRIDE_DISPLAY = "pref_override_display";

	public static boolean isOverrideDisplay(long podcastId) {
		// Id -1 gives false without a lookup, like the other override getters.
		return podcastId != -1 && getPreferences().getBoolean(OVERRIDE_DISPLAY + "_" + podcastId, false);
	}

	public static void setOverrideDisplay(long podcastId, boolean enabled) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		if (podcastId != -1) {
			preferenceEditor.putBoolean(OVERRIDE_DISPLAY + "_" + podcastId, enabled);
		}
		preferenceEditor.apply();
	}

	private static final String FLATTR_TOKEN = "pref_flattr_token";

	/**
	 * Stores only the token string from the AccessToken, and null removes the key so
	 * getFlattrToken returns null. This is the only setter that calls commit, which writes to disk
	 * synchronously on the calling thread; its boolean result is ignored.
	 */
	public static void setFlattrToken(AccessToken token) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		if (token != null) {
			preferenceEditor.putString(FLATTR_TOKEN, token.getToken());
		} else {
			preferenceEditor.remove(FLATTR_TOKEN);
		}
		preferenceEditor.commit();
	}

	public static String getFlattrToken() {
		return getPreferences().getString(FLATTR_TOKEN, null);
	}

	private static final String FORCE_SOFTWARE_RENDERING = "pref_forceWebViewSoftwareRendering";

	public static boolean isForceWebViewSoftwareRendering() {
		return getPreferences().getBoolean(FORCE_SOFTWARE_RENDERING, false);
	}

	public static boolean isFlattrPodcastAddict() {
		// FLATTR_PODCAST_ADDICT is declared just below. Java allows the forward reference because
		// it is used inside a method body.
		return getPreferences().getBoolean(FLATTR_PODCAST_ADDICT, false);
	}

	private static final String FLATTR_PODCAST_ADDICT = "pref_flattrPodcastAddict";

	private static final String LAST_PODCAST_ADDICT_FLATTR = "pref_lastPodcastAddictFlattr";

	public static long getLastPodcastAddictFlattr() {
		// -1 means no time has been stored.
		return getPreferences().getLong(LAST_PODCAST_ADDICT_FLATTR, -1);
	}

	public static void setLastPodcastAddictFlattr(long time) {
		final SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putLong(LAST_PODCAST_ADDICT_FLATTR, time);
		preferenceEditor.apply();
	}

	private static final String AUTOMATIC_FLATTR_ENABLED = "pref_automaticFlattrEnabled";

	public static void setAutomaticFlattrEnabled(boolean automaticFlattrEnabled) {
		final SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putBoolean(AUTOMATIC_FLATTR_ENABLED, automaticFlattrEnabled);
		preferenceEditor.apply();
	}

	public static boolean isAutomaticFlattrEnabled() {
		return getPreferences().getBoolean(AUTOMATIC_FLATTR_ENABLED, false);
	}

	private static final String AUTOMATIC_FLATTR_PERCENTAGE = "pref_automaticFlattrPercentage";

	public static int getAutomaticFlattrPercentage() {
		// The default is 50. The setter stores the int as given.
		return getPreferences().getInt(AUTOMATIC_FLATTR_PERCENTAGE, 50);
	}

	public static void setAutomaticFlattrPercentage(int percentage) {
		final SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putInt(AUTOMATIC_FLATTR_PERCENTAGE, percentage);
		preferenceEditor.apply();
	}

	private static final String DISPLAY_REMAINING_TIME = "pref_displayRemainingTime";

	public static boolean isDisplayRemainingTime() {
		return getPreferences().getBoolean(DISPLAY_REMAINING_TIME, true);
	}

	public static void toggleDisplayRemainingTime() {
		// Negates the current value, which defaults to true, so the first toggle on a fresh store
		// writes false.
		final boolean displayRemainingTime = !isDisplayRemainingTime();
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putBoolean(DISPLAY_REMAINING_TIME, displayRemainingTime);
		preferenceEditor.apply();
	}

	private static final String WALLED_GARDEN_TEST = "pref_performWalledGardenTest";

	public static boolean isPerformWalledGardenTest() {
		return getPreferences().getBoolean(WALLED_GARDEN_TEST, true);
	}

	public static void setPerformWalledGardenTest(boolean walledGardenTest) {
		final SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putBoolean(WALLED_GARDEN_TEST, walledGardenTest);
		preferenceEditor.apply();
	}

	private static final String UPDATE_CONCURRENT_THREADS = "pref_updateConcurrentThreadNumber";

	public static int getUpdateConcurrentThreadNumber() {
		// Stored as a string, default "1". setUpdateConcurrentThreadNumber maps zero and negative
		// values to "0", so -3 gives "0" and 4 gives "4".
		String value = getPreferences().getString(UPDATE_CONCURRENT_THREADS, "1");
		return Integer.valueOf(value);
	}

	public static void setUpdateConcurrentThreadNumber(int value) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putString(UPDATE_CONCURRENT_THREADS, value > 0 ? String.valueOf(value) : "0");
		preferenceEditor.apply();
	}

	private static final String ELAPSED_TIME_DISPLAY = "pref_elapsedTimeDisplay";

	public static boolean isElapsedTimeDisplayed() {
		return getPreferences().getBoolean(ELAPSED_TIME_DISPLAY, true);
	}

	private static final String DISABLE_PLAYER_NOTIFICATION_PROGRESS_BAR = "pref_disablePlayerNotificationProgressBar";

	public static boolean isDisablePlayerNotificationProgressBar() {
		return getPreferences().getBoolean(DISABLE_PLAYER_NOTIFICATION_PROGRESS_BAR, false);
	}

	private static final String PLAYER_SHUFFLE_MODE_FEATURE_ENABLED = "pref_playerShuffleModeFeatureEnabled";

	public static boolean isPlayerShuffleModeFeatureEnabled() {
		return getPreferences().getBoolean(PLAYER_SHUFFLE_MODE_FEATURE_ENABLED, false);
	}

	public static void setPlayerShuffleModeFeatureEnabled(boolean playerShuffleModeFeatureEnabled) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putBoolean(PLAYER_SHUFFLE_MODE_FEATURE_ENABLED, playerShuffleModeFeatureEnabled);
		preferenceEditor.apply();
	}

	private static final String PLAYER_LOOP_MODE_FEATURE_ENABLED = "pref_playerLoopModeFeatureEnabled";

	public static boolean isPlayerLoopModeFeatureEnabled() {
		return getPreferences().getBoolean(PLAYER_LOOP_MODE_FEATURE_ENABLED, false);
	}

	public static void setPlayerLoopModeFeatureEnabled(boolean playerLoopModeFeatureEnabled) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putBoolean(PLAYER_LOOP_MODE_FEATURE_ENABLED, playerLoopModeFeatureEnabled);
		preferenceEditor.apply();
	}

	private static final String KEEP_PLAYER_SCREEN_ON = "pref_keepPlayerScreenOn";

	public static boolean isKeepPlayerScreenOn() {
		return getPreferences().getBoolean(KEEP_PLAYER_SCREEN_ON, false);
	}

	private static final String PLAYER_STANDARD_NOTIFICATION_PREVIOUS_TRACK = "pref_playerStandardNotificationPreviousTrack";

	public static boolean isStandardNotificationPreviousTrack() {
		return getPreferences().getBoolean(PLAYER_STANDARD_NOTIFICATION_PREVIOUS_TRACK, false);
	}

	private static final String PLAYER_STANDARD_NOTIFICATION_REWIND = "pref_playerStandardNotificationRewind";

	public static boolean isStandardNotificationRewind() {
		return getPreferences().getBoolean(PLAYER_STANDARD_NOTIFICATION_REWIND, false);
	}

	private static final String PLAYER_STANDARD_NOTIFICATION_PLAY_PAUSE = "pref_playerStandardNotificationPlayPause";

	public static boolean isStandardNotificationPlayPause() {
		return getPreferences().getBoolean(PLAYER_STANDARD_NOTIFICATION_PLAY_PAUSE, true);
	}

	private static final String PLAYER_STANDARD_NOTIFICATION_FAST_FORWARD = "pref_playerStandardNotificationFastForward";

	public static boolean isStandardNotificationFastForward() {
		return getPreferences().getBoolean(PLAYER_STANDARD_NOTIFICATION_FAST_FORWARD, true);
	}

	private static final String PLAYER_STANDARD_NOTIFICATION_NEXT_TRACK = "pref_playerStandardNotificationNextTrack";

	public static boolean isStandardNotificationNextTrack() {
		return getPreferences().getBoolean(PLAYER_STANDARD_NOTIFICATION_NEXT_TRACK, false);
	}

	private static final String PLAYER_STANDARD_NOTIFICATION_STOP = "pref_playerStandardNotificationStop";

	public static boolean isStandardNotificationStop() {
		return getPreferences().getBoolean(PLAYER_STANDARD_NOTIFICATION_STOP, true);
	}

	private static final String FILTER_EPISODES_BY_PODCAST = "pref_filterEpisodesByPodcast";

	public static boolean isFilterEpisodesByPodcast() {
		return getPreferences().getBoolean(FILTER_EPISODES_BY_PODCAST, true);
	}

	public static void setFilterEpisodesByPodcast(boolean enableIt) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putBoolean(FILTER_EPISODES_BY_PODCAST, enableIt);
		preferenceEditor.apply();
	}

	private static final String FILTER_DISCOVER_SCREEN_BY_TAG = "pref_filterDiscoverScreenByTag";

	public static boolean isFilterDiscoverScreenByTag() {
		return getPreferences().getBoolean(FILTER_DISCOVER_SCREEN_BY_TAG, true);
	}

	public static void setFilterDiscoverScreenByTag(boolean enableIt) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putBoolean(FILTER_DISCOVER_SCREEN_BY_TAG, enableIt);
		preferenceEditor.apply();
	}

	private final static String SEARCH_ENGINE_FILTER = "pref_lastSearchEngineTypeFilter";

	public static MediaType getSearchEngineTypeFilter() {
		// Stored as an int ordinal, default NONE, and used as an index into MediaType.values().
		int filterType = getPreferences().getInt(SEARCH_ENGINE_FILTER, MediaType.NONE.ordinal());
		return MediaType.values()[filterType];
	}

	public static void setSearchEngineTypeFilter(MediaType filterType) {
		SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putInt(SEARCH_ENGINE_FILTER, filterType.ordinal());
		preferenceEditor.apply();
	}

	private static final String NOVA_LAUNCHER_TESLA_UNREAD_PLUGIN = "pref_novaLauncherTeslaUnreadPlugin";

	public static boolean isNovaLauncherTeslaUnreadPlugin() {
		return getPreferences().getBoolean(NOVA_LAUNCHER_TESLA_UNREAD_PLUGIN, false);
	}

	private static final String TOTAL_SKIPPED_SILENCE = "pref_totalSkippedSilence";

	public static void addSkippedSilenceTotal(int value) {
		// Only positive values are added, and 0 or negative input leaves the total alone. Example:
		// a total of 120 plus 30 stores 150. The total is an int, so past Integer.MAX_VALUE the
		// sum wraps to a negative number.
		if (value > 0) {
			final SharedPreferences.Editor preferenceEditor = getEditor();
			int previousValue = getTotalSkippedSilence();
			preferenceEditor.putInt(TOTAL_SKIPPED_SILENCE, previousValue + value);
			preferenceEditor.apply();
		}
	}

	public static int getTotalSkippedSilence() {
		return getPreferences().getInt(TOTAL_SKIPPED_SILENCE, 0);
	}

	private static final String LAST_REPORTED_TOTAL_SKIPPED_SILENCE = "pref_lastReportedTotalSkippedSilence";

	public static void setLastReportedTotalSkippedSilence(int value) {
		final SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putInt(LAST_REPORTED_TOTAL_SKIPPED_SILENCE, value);
		preferenceEditor.apply();
	}

	public static int getLastReportedTotalSkippedSilence() {
		// 0 when nothing has been stored.
		return getPreferences().getInt(LAST_REPORTED_TOTAL_SKIPPED_SILENCE, 0);
	}

	private static final String LAST_REPORTED_SKIPPED_SILENCE_TIME_STAMP = "pref_lastReportedSkippedSilenceTimeStamp";

	public static void setLastReportedSkippedSilenceTimeStamp(long timeStamp) {
		final SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putLong(LAST_REPORTED_SKIPPED_SILENCE_TIME_STAMP, timeStamp);
		preferenceEditor.apply();
	}

	public static long getLastReportedSkippedSilenceTimeStamp() {
		// 0 when no timestamp has been stored.
		return getPreferences().getLong(LAST_REPORTED_SKIPPED_SILENCE_TIME_STAMP, 0);
	}

	private static final String DELETE_READ_EPISODES_ARTWORK = "pref_deleteReadEpisodesArtwork";

	public static boolean isDeleteReadEpisodesArtwork() {
		return getPreferences().getBoolean(DELETE_READ_EPISODES_ARTWORK, true);
	}

	private static final String NEED_THUMBNAIL_CLEANUP = "pref_needThumbnailCleanup";

	public static void setNeedThumbnailCleanup(boolean needThumbnailCleanup) {
		final SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putBoolean(NEED_THUMBNAIL_CLEANUP, needThumbnailCleanup);
		preferenceEditor.apply();
	}

	public static boolean isNeedThumbnailCleanup() {
		// The default is false, so a cleanup is only flagged after setNeedThumbnailCleanup(true).
		return getPreferences().getBoolean(NEED_THUMBNAIL_CLEANUP, false);
	}

	private static final String ENABLE_PLAYLIST = "pref_enablePlaylist";

	public static boolean isPlaylistEnabled() {
		// The default is true, so the playlist is on until setPlaylistEnabled(false).
		return getPreferences().getBoolean(ENABLE_PLAYLIST, true);
	}

	public static void setPlaylistEnabled(boolean enabled) {
		final SharedPreferences.Editor preferenceEditor = getEditor();
		preferenceEditor.putBoolean(ENABLE_PLAYLIST, enabled);
		preferenceEditor.apply();
	}

}
