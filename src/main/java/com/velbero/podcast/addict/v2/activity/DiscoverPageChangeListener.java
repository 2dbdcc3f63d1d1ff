package com.velbero.podcast.addict.v2.activity;

import android.support.v4.view.cw;

/** Manage swipe between playlist
 * 
 */
class DiscoverPageChangeListener  extends cw {
	
	final DiscoverPodcastActivity activity;
	
	DiscoverPageChangeListener(final DiscoverPodcastActivity dpa) {
		activity = dpa;
	}

	// Keeps the selected navigation item in sync with the page position
	@Override
	public void a(int position) {
		// Ignore event before first initialisation
		if (activity.initialized) {
			// Page positions map directly to navigation item indices, so pages and tabs must be in
			// the same order.
			activity.actionBar.setSelectedNavigationItem(position);		
		}	
	}
}
