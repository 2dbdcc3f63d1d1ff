package com.velbero.podcast.addict.v2.activity;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.util.ThreadHelper;

/**
 * Starts the refresh animation on the podcast list's refresh menu item.
 */
class PodcastListRefreshRunnable implements Runnable {

	final PodcastListActivity activity;

	/**
	 * Instantiates a new podcast list refresh runnable.
	 *
	 * @param activity the activity
	 */
	PodcastListRefreshRunnable(PodcastListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The thread is named after this runnable before any work.
		ThreadHelper.nameCurrentThread(this);
		// A new refresh_action_view is inflated on every run and is passed, with update_anim, to
		// the refresh menu item.
		ActivityHelper.startMenuAnimation(activity, activity.updateFeedsMenuItem, activity.getActionButton(R.layout.refresh_action_view), R.anim.update_anim);
	}
}
