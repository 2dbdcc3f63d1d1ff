/*
 * Listens for service broadcasts on behalf of the podcast list activity and maps each action to an
 * activity call: a plain refresh, a reload of the podcast fragment, a refresh of the category
 * spinner followed by a refresh, a cleanup, or a deferred reload. Actions that match none of these
 * are ignored.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PodcastListBroadcastReceiver extends BroadcastReceiver {

	final PodcastListActivity activity;

	PodcastListBroadcastReceiver(PodcastListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Intents that are null or have no action are ignored.
		if (intent != null && intent.getAction() != null) {
			String action = intent.getAction();
			// Download, favorite, deletion, restoration and artwork changes only need the list
			// refreshed.
			if ("com.bambuna.podcastaddict.service.PodcastAddictService.START_DOWNLOAD_INTENT".equals(action) || "com.bambuna.podcastaddict.service.PodcastAddictService.EPISODE_FAVORITE_INTENT".equals(action)
					|| "com.bambuna.podcastaddict.service.PodcastAddictService.EPISODE_DELETION_INTENT".equals(action) || "com.bambuna.podcastaddict.service.PodcastAddictService.EPISODE_RESTORATION_INTENT".equals(action)
					|| "com.bambuna.podcastaddict.service.PodcastAddictService.ARTWORK_UPDATE_INTENT".equals(action)) {
				activity.onUpdate();
			} else if ("com.bambuna.podcastaddict.service.PodcastAddictService.PODCAST_AUTODOWNLOAD_SETTINGS_CHANGE_INTENT".equals(action) || "com.bambuna.podcastaddict.service.PodcastAddictService.PODCAST_LIST_SORTING_INTENT".equals(action)) {
				activity.reloadPodcastFragment();
			} else if ("com.bambuna.podcastaddict.service.PodcastAddictService.SUBSCRIPTION_UPDATE_INTENT".equals(action) || "com.bambuna.podcastaddict.service.PodcastAddictService.EPISODE_MARK_READ_INTENT".equals(action)
					|| "com.bambuna.podcastaddict.service.PodcastAddictService.TAG_UPDATE_INTENT".equals(action)) {
				activity.refreshCategorySpinner();
				activity.onUpdate();
			} else if ("com.bambuna.podcastaddict.service.PodcastAddictService.UPDATE_FAILURE_INTENT".equals(action)) {
				// An update failure only triggers a cleanup, with no refresh.
				activity.cleanupHelper();
			} else if ("com.bambuna.podcastaddict.service.PodcastAddictService.SETTINGS_UPDATE_INTENT".equals(action)) {
				activity.onUpdate();
			} else if ("com.bambuna.podcastaddict.service.PodcastAddictService.PODCAST_DISPLAY_MODE_UPDATE_INTENT".equals(action)) {
				// A display mode change just sets the pending reload flag, so the reload is left
				// to whichever code reads that flag.
				activity.pendingReload = true;
			}
		}
	}
}
