package com.velbero.podcast.addict.v2.activity;

import android.support.v4.view.ViewPager;

/** Manage swipe between playlist
 * 
 */
class DiscoverPageChangeListener  extends ViewPager.SimpleOnPageChangeListener {
	
	final DiscoverPodcastActivity activity;
	
	DiscoverPageChangeListener(final DiscoverPodcastActivity dpa) {
		activity = dpa;
	}

	// Keeps the selected navigation item in sync with the page position
	@Override
	public void onPageSelected(int position) {
		// Ignore event before first initialisation
		if (activity.initialized) {
			// Page positions map directly to navigation item indices, so pages and tabs must be in
			// the same order.
			activity.actionBar.setSelectedNavigationItem(position);		
		}	
	}
}
