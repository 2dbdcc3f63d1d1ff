/*
 * Helpers around the separate audio and video playlists. They fetch a database cursor of a
 * playlist's episodes, split episode lists by playlist type, and test whether a type's internal
 * player is enabled. They also test membership through the PlaylistManager singleton and schedule
 * a background re-sort that PlaylistRunnable carries out.
 */
package com.velbero.podcast.addict.v2.helpers;

import android.content.Context;
import android.database.Cursor;

import com.velbero.podcast.addict.v2.PlaylistType;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.PlaylistManager;
import com.velbero.podcast.addict.v2.util.ThreadHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PlaylistHelper {

	public static Cursor getPlaylistCursor(PlaylistType playlistType) {
		// Any type other than PLAYLIST_VIDEO, null included, gets the audio playlist cursor.
		if (playlistType == PlaylistType.PLAYLIST_VIDEO) {
			return PodcastAddictApplication.getInstance().getDatabase().queryVideoPlaylistEpisodes();
		} else {
			return PodcastAddictApplication.getInstance().getDatabase().queryAudioPlaylistEpisodes();
		}
	}

	public static Map groupByPlaylistType(List episodes) {
		// Both keys are always present, so a null or empty input yields two empty lists and either
		// bucket can be read without a null check.
		Map playlistBuckets = new HashMap<PlaylistType, List<Episode>>(2);
		playlistBuckets.put(PlaylistType.PLAYLIST_AUDIO, new ArrayList<Episode>());
		playlistBuckets.put(PlaylistType.PLAYLIST_VIDEO, new ArrayList<Episode>());
		if (episodes != null) {
			for (Iterator i = episodes.iterator(); i.hasNext(); ) {
				Episode episode = (Episode) i.next();
				((List<Episode>) playlistBuckets.get(EpisodeHelper.getPlaylistType(episode))).add(episode);
			}
		}
		return playlistBuckets;
	}

	public static boolean isPlaylistEnabled(PlaylistType playlistType) {
		return (playlistType == PlaylistType.PLAYLIST_AUDIO && AppPreferences.isInternalAudioPlayerEnabled())
				|| (playlistType == PlaylistType.PLAYLIST_VIDEO && AppPreferences.isInternalVideoPlayerEnabled());
	}

	public static boolean isInPlaylist(long episodeId) {
		PlaylistManager playlistManager = PlaylistManager.getInstance();
		// False when no PlaylistManager instance exists yet.
		return playlistManager != null && playlistManager.containsInCurrent(episodeId);
	}

	public static void schedulePlaylistUpdate(Context context, PlaylistType playlistType) {
		if (context != null) {
			// The sort and the broadcast run on their own thread at Thread.MIN_PRIORITY. A null context
			// schedules nothing.
			ThreadHelper.startThreadWithPriority(new PlaylistRunnable(playlistType, context), Thread.MIN_PRIORITY);
		}
	}

}
