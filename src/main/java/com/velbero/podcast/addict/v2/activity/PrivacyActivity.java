/*
 * Loads the privacy page address from string resources into the inherited web view, when one
 * exists.
 */
package com.velbero.podcast.addict.v2.activity;

import com.velbero.podcast.addict.v2.R;

public class PrivacyActivity extends AbstractWebViewActivity {

	@Override
	protected void initViews() {
		if (webView != null) {
			webView.loadUrl(getString(R.string.privacyUrl));
		}
	}
}
