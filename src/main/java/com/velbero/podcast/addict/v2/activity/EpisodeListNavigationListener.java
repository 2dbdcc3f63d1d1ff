package com.velbero.podcast.addict.v2.activity;

import android.support.v7.app.ActionBar;

import com.velbero.podcast.addict.v2.model.Podcast;

/**
 * Manage podcast list navigation spinner click on EpisodeListActivity
 * 
 *
 */
class EpisodeListNavigationListener implements ActionBar.OnNavigationListener {
	final EpisodeListActivity activity;
	
	EpisodeListNavigationListener(final EpisodeListActivity ela) {
		activity = ela;
	}
	
	@Override
	public boolean onNavigationItemSelected(final int position, final long id) {				
		// Ignore event before first initialisation
		if (activity.initialized) {
			// current Feed
			activity.currentPodcast = (Podcast) activity.podcasts.get(position);
			
			activity.refreshDisplay();							
			
			// The choice is saved after the display has been refreshed.
			activity.saveSelectedPodcast();				
		}	
						
		// The event is always reported as handled, even before initialisation.
		return true;
	}
}
