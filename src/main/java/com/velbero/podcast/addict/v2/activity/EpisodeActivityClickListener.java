/*
 * A click toggles the activity's full-screen mode. Then, if ensureEpisodeView reports the episode
 * view is available, the header is redrawn for the new mode.
 */
package com.velbero.podcast.addict.v2.activity;

import android.view.View;

class EpisodeActivityClickListener implements View.OnClickListener {

		final EpisodeActivity activity;
		
		EpisodeActivityClickListener(final EpisodeActivity episodeActivity) {
			activity = episodeActivity;
		}
		
		@Override
		public void onClick(final View view) {		
			activity.toggleFullScreen();
        	if (activity.ensureEpisodeView()) {
        		activity.episodeView.updateFullScreenVisibility();
        	}
		}
	    
	}
