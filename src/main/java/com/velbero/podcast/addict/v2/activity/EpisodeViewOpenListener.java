package com.velbero.podcast.addict.v2.activity;

import android.text.TextUtils;
import android.view.View;

import com.velbero.podcast.addict.v2.helpers.ActivityHelper;

/**
 * Opens the episode link, or the podcast one when missing, in the browser
 * 
 */
class EpisodeViewOpenListener implements View.OnClickListener {
	
	final EpisodeView episodeView;
	
	EpisodeViewOpenListener(final EpisodeView ev) {
		episodeView = ev;
	}

	@Override
	public void onClick(final View view) {		
		// Nothing opens without a podcast. An empty episode link falls back to the podcast's
		// getHomepage() value.
		if (episodeView.podcast != null) {
			String uri = episodeView.episode.getLink();		
			if (TextUtils.isEmpty(uri)) {
				uri = episodeView.podcast.getHomepage();
			}
								
			ActivityHelper.openUrlInBrowser(episodeView.activity, uri, true);						
		}
	}
    
}
