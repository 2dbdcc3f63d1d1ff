/*
 * Detects double taps on the description WebView, where two presses within 500 ms call
 * EpisodeView.onDoubleTap.
 */
package com.velbero.podcast.addict.v2.activity;

import android.view.MotionEvent;
import android.view.View;

class EpisodeViewTouchListener implements View.OnTouchListener {
		final EpisodeView episodeView;
		
		EpisodeViewTouchListener(final EpisodeView ev) {
			episodeView = ev;
		}
	
		@Override
		public boolean onTouch(final View v, final MotionEvent event) {					
			if (event != null) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					final long pressTime = System.currentTimeMillis();
					// For example, presses at 1000 ms and then 1400 ms are 400 ms apart, so they
					// count as a double tap. lastClickTime is updated on every press, so a third
					// press at 1800 ms also counts.
					if (pressTime - episodeView.lastClickTime <= 500) {
						episodeView.doubleTap = true;
						episodeView.onDoubleTap();
					} else {
						episodeView.doubleTap = false;
					}
					episodeView.lastClickTime = pressTime;
				}
			}
			// Returns false so the WebView still handles the touch itself.
			return false;
		}
	}
