/*
 * Loads the licenses page from the app's assets folder into the web view, if there is one, using
 * the file name held in a string resource.
 */
package com.velbero.podcast.addict.v2.activity;

import com.velbero.podcast.addict.v2.R;

public class LicensesActivity extends AbstractWebViewActivity {

    @Override
    protected void initViews() {
        if (webView != null) {
            webView.loadUrl("file:///android_asset/" + getString(R.string.licensesFile));
        }

    }
}
