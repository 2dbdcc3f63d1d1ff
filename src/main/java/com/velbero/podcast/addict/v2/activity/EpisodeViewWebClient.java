/*
 * Handles navigation and load events for the description WebView. While a page is loading, link
 * loads stay inside the WebView; once it has loaded, links open in the browser. onPageFinished
 * also applies the scroll position saved by restoreScrollPosition.
 */
package com.velbero.podcast.addict.v2.activity;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velbero.podcast.addict.v2.helpers.ActivityHelper;

class EpisodeViewWebClient extends WebViewClient {
	final EpisodeView episodeView;
	
	private boolean pageLoaded = false;
	
	EpisodeViewWebClient(final EpisodeView ev) {
		episodeView = ev;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		boolean overridden = false;
		// Links are only opened in the browser once the page has been loaded
		if (pageLoaded) {
			ActivityHelper.openUrlInBrowser(episodeView.activity, url, true);
			overridden = true;
		}
		
		return overridden;
	}

	@Override
	public void onPageFinished(final WebView view, final String url) {		
		synchronized (EpisodeView.scrollLock) {
			pageLoaded = true;
			// This runs under the shared lock. The saved offset is applied once and then reset to
			// -1, and an offset of 0 is skipped.
			if (episodeView.savedScrollPosition > 0) {
				episodeView.scrollView.scrollTo(0, episodeView.savedScrollPosition);
				episodeView.savedScrollPosition = -1;
			}
		}
	}
	
	@Override
	public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
		// The flag is reset before each load, so loads that start before the page finishes are not
		// redirected to the browser.
		pageLoaded = false;
		super.onPageStarted(view, url, favicon);
	}
}
