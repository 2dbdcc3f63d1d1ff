/*
 * Broadcasts what is playing to other apps. It loads the episode and its podcast, and lets the
 * player task fill a base intent. That intent is copied for the play-state broadcast, the sticky
 * metadata broadcast, and, only while playing, a now-playing broadcast. setEpisode must be called
 * before each run; a failed lookup at any stage sends nothing.
 */
package com.velbero.podcast.addict.v2.service.player;

import android.content.Intent;
import android.util.Log;

import com.velbero.podcast.addict.v2.helpers.EpisodeHelper;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.util.ThreadHelper;

/**
 * Broadcast metadata changes so that any other app that are listening could now about what is playing in Podcast
 * Addict
 */
class MetaDataBroadcastRunnable implements Runnable {

	private static final String TAG = "PlayerTask";

	final PlayerTask playerTask;
	/**
	 * Starts at -1 until setEpisode is called; both fields are read when run executes, not when it
	 * is scheduled.
	 */
	private long episodeId;
	private boolean playing;

	MetaDataBroadcastRunnable(PlayerTask playerTask) {
		this.playerTask = playerTask;
		this.playing = false;
		this.episodeId = -1;
	}

	public void setEpisode(long episodeId, boolean playing) {
		this.episodeId = episodeId;
		this.playing = playing;
	}

	@Override
	public void run() {
		Log.d(TAG, "MetaDataBroadcastRunnable.run()");
		ThreadHelper.nameCurrentThread(this);
		// Without a service, nothing can send broadcasts, so the whole run is a no-op.
		if (playerTask.playerService != null) {
			Episode episode = EpisodeHelper.getEpisode(episodeId);
			if (episode != null) {
				Podcast podcast = playerTask.application.getPodcast(episode.getPodcastId());
				if (podcast != null) {
					Intent i = new Intent();
					// Sends nothing when initMetaDataIntent returns false.
					if (playerTask.initMetaDataIntent(i, episode, podcast, playing)) {
						// Each broadcast has its own try, so a failure in one still lets the
						// others go out. Each uses a copy of the intent, so setting the action
						// never changes the base intent.
						try {
							Intent stateChangedIntent = new Intent(i);
							stateChangedIntent.setAction("com.android.music.playstatechanged");
							playerTask.playerService.sendBroadcast(stateChangedIntent);
						} catch (Exception e) {
							com.a.a.h.a(e);
						}

						try {
							Intent metaChangedIntent = new Intent(i);
							metaChangedIntent.setAction("com.android.music.metachanged");
							playerTask.playerService.sendStickyBroadcast(metaChangedIntent);
						} catch (Exception e) {
							com.a.a.h.a(e);
						}

						// Pebble app support
						if (playing) {
							try {
								Intent intent = new Intent(i);
								intent.setAction("com.getpebble.action.NOW_PLAYING");
								playerTask.playerService.sendBroadcast(intent);
							} catch (Exception e) {
								com.a.a.h.a(e);
							}
						}
					}
				}
			}
		}
	}
}
