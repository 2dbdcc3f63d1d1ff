/*
 * Shows full-screen video from the episode description. When the WebView offers a custom view, it
 * replaces EpisodeView's scroll view inside videoLayout, and hiding it restores the scroll view.
 * Only one custom view is held at a time, and the EpisodeView callback's refresh-started and
 * refresh-finished calls bracket each display.
 */
package com.velbero.podcast.addict.v2.activity;

import android.view.View;
import android.webkit.WebChromeClient;

class EpisodeViewChromeClient extends WebChromeClient {
		private CustomViewCallback customViewCallback;
		final EpisodeView episodeView;
		
		EpisodeViewChromeClient(final EpisodeView ev) {
			episodeView = ev;
		}
		
		private View customView;	     
	    @Override
	    public void onShowCustomView(final View view, final CustomViewCallback callback){	    	
	        // if a view already exists then immediately terminate the new one
	        if (customView != null) {
	            // A second view is refused by calling its callback at once, which leaves the first
	            // view in place.
	            callback.onCustomViewHidden();
	            return;
	        }
	        
	        customView = view;
	        episodeView.scrollView.setVisibility(View.GONE);
	        episodeView.videoLayout.setVisibility(View.VISIBLE);
	        episodeView.videoLayout.addView(view);
	        customViewCallback = callback;
	        episodeView.callback.onRefreshStarted();
	    }

	    @Override
	    public void onHideCustomView(){
	        super.onHideCustomView();    
	        // Nothing is restored when no custom view is shown.
	        if (customView == null) {
	            return;
	        }

	        episodeView.scrollView.setVisibility(View.VISIBLE);
	        episodeView.videoLayout.setVisibility(View.GONE);	        
	        customView.setVisibility(View.GONE);
	        episodeView.videoLayout.removeView(customView);
	        customViewCallback.onCustomViewHidden();	       	        
	        // The field is cleared last, after removal and the callback, so that the next
	        // onShowCustomView is accepted.
	        customView = null;
	        episodeView.callback.onRefreshFinished();
	    }
	}
