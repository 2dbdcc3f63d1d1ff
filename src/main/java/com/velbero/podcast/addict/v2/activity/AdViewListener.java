/*
 * Shows the ad container when an ad loads and hides it when loading fails, by forwarding to the
 * AdHandler given at construction; with a null handler both callbacks do nothing.
 */
package com.velbero.podcast.addict.v2.activity;

import com.google.android.gms.ads.AdListener;
import com.velbero.podcast.addict.v2.activity.ads.AdHandler;

public class AdViewListener extends AdListener {
	private final AdHandler callback;

	public AdViewListener(AdHandler callback) {
		this.callback = callback;
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		if (callback != null) {
			callback.setContainerVisible(false);
		}
	}

	@Override
	public void onAdLoaded() {
		if (callback != null) {
			callback.setContainerVisible(true);
		}
	}

}
