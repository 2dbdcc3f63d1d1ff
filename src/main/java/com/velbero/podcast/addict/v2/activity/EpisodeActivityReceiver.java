/*
 * Listens to service broadcasts and updates the EpisodeActivity that shows one episode. Deletion
 * and restoration broadcasts carry a list of episode ids, and download progress broadcasts carry a
 * single id. In both cases the screen reacts only when an id matches the shown episode's key. Each
 * update of the episode view first passes ensureEpisodeView, so nothing touches the view while it
 * is unavailable.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velbero.podcast.addict.v2.helpers.EpisodeHelper;

import java.util.List;

/**
 * Receive Intent regarding Service status change
 * 
 */
class EpisodeActivityReceiver extends BroadcastReceiver {

	final EpisodeActivity activity;
	
	EpisodeActivityReceiver(final EpisodeActivity episodeActivity) {
		activity = episodeActivity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// An intent that is null or has no action is ignored.
		if ((intent != null) && (intent.getAction() != null)) {		
			final String action = intent.getAction();						
			if ("com.bambuna.podcastaddict.service.PodcastAddictService.EPISODE_DELETION_INTENT".equals(action) ||
					"com.bambuna.podcastaddict.service.PodcastAddictService.EPISODE_RESTORATION_INTENT".equals(action)) {
				final Bundle extras = intent.getExtras();
				if (extras != null) {
					// The id list is read from the extras under the "episodeIds" key. A missing
					// list, or no current episode, leaves the screen unchanged.
					final List<Long> episodeIds = (List<Long>) extras.getSerializable("episodeIds");
					if ((episodeIds != null) && (activity.episode != null) && episodeIds.contains(activity.episode.getKey())) {
						// The episode is reloaded by key so that its flags come from the stored
						// copy. replaceEpisode only swaps the reference in the view and does not
						// redraw it, which is why the indicator, read-flag and enqueue updates
						// follow.
						activity.episode = EpisodeHelper.getEpisode(activity.episode.getKey());
						activity.refreshData();
						activity.updateMarkReadIcon();
						if (activity.ensureEpisodeView()) {					
							activity.episodeView.replaceEpisode(activity.episode);
							activity.episodeView.updateDownloadIndicators();
							activity.episodeView.updateReadFlagIcon();
							activity.updateEnqueueButton();
						}
					}
				}
			} else if ("com.bambuna.podcastaddict.service.PodcastAddictService.DISPLAY_MODE_UPDATE".equals(action)) {
				if (activity.ensureEpisodeView()) {				
					activity.episodeView.updateFullScreenVisibility();
				}				
			} else if ("com.bambuna.podcastaddict.service.PodcastAddictService.EPISODE_PLAYBACK_PROGRESS_INTENT".equals(action)) {
				// Position and duration default to 0 when the extras are absent.
				activity.onDownloadProgress(intent.getLongExtra("position", 0), intent.getLongExtra("duration", 0));
			} else if ("com.bambuna.podcastaddict.service.PodcastAddictService.DOWNLOAD_PROGRESS_INTENT".equals(action)) {
				final Bundle extras = intent.getExtras();
				if (extras != null) {
					// A missing id defaults to -1. Progress and speed are forwarded only when the
					// id equals the shown episode's key.
					final long episodeId = extras.getLong("episodeId", -1);
					final int progress = extras.getInt("progress", 0);
					final int downloadSpeed = extras.getInt("downloadSpeed", 0);
					if ((activity.episode != null) && (activity.episode.getKey() == episodeId)) {
						activity.updateDownloadProgress(progress, downloadSpeed);							 
					}												 
				}
			}
		}
	}	
}
