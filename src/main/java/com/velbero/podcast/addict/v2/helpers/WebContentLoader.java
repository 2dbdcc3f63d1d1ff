package com.velbero.podcast.addict.v2.helpers;

import android.webkit.WebView;

import com.velbero.podcast.addict.v2.util.TextHelper;

/**
 * Runnable that shows an html description in a web view. A null description shows an empty page.
 */
class WebContentLoader implements Runnable {
    private final WebView webView;
    private final String content;

    WebContentLoader(WebView webView, String content) {
        this.webView = webView;
        this.content = content;
    }

    @Override
    public void run() {
        webView.loadDataWithBaseURL(null, TextHelper.nullToEmpty(content), "text/html", "utf-8", null);
    }
}
