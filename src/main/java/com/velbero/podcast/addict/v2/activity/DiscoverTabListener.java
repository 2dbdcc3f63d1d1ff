package com.velbero.podcast.addict.v2.activity;

import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import com.velbero.podcast.addict.v2.PlaylistType;

/**
 * Manage tab selection on discover activity
 * 
 */
class DiscoverTabListener implements ActionBar.TabListener {

	final DiscoverPodcastActivity activity;
	
	DiscoverTabListener(final DiscoverPodcastActivity dpa) {
		activity = dpa;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Ignore event before first initialisation
		if (activity.initialized) {				
			// Search mode is turned off before the page and playlist type change, so the selected
			// tab's playlist is what gets shown.
			activity.setSearchMode(false);
			// Show the page matching the selected tab
			activity.viewPager.setCurrentItem(tab.getPosition());	
			// Update playlist type
			activity.playlistType = (PlaylistType) tab.getTag();
		
			// playlistType is assigned just above, so both the update check and the redraw use the
			// newly selected tab.
			if (activity.isUpdateNeeded()) {
				activity.launchUpdate();
			} else {
				activity.refreshDisplay();
			}		
		}	
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {		
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {		
	}
}
