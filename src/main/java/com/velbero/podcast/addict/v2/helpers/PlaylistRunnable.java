/*
 * Background job that re-sorts the current playlist of one type and then broadcasts that sort;
 * when no PlaylistManager instance exists it does nothing, and the broadcast never precedes the
 * sort.
 */
package com.velbero.podcast.addict.v2.helpers;

import android.content.Context;

import com.velbero.podcast.addict.v2.PlaylistType;
import com.velbero.podcast.addict.v2.model.PlaylistManager;

class PlaylistRunnable implements Runnable {

	private final PlaylistType playlistType;

	private final Context context;

	PlaylistRunnable(final PlaylistType playlistType, final Context context) {
		this.playlistType = playlistType;
		this.context = context;
	}

	@Override
	public void run() {
		PlaylistManager playlistManager = PlaylistManager.getInstance();
		if (playlistManager != null) {
			playlistManager.sortCurrent(playlistType);
			EventBroadcaster.sortPlaylistList(context, playlistType);
		}
	}
}
