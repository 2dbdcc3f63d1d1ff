/*
 * Base activity for screens built around one WebView. onCreate inflates the webview layout, starts
 * an AdHandler, looks up the WebView and only then calls the subclass's initViews. The other
 * lifecycle callbacks follow that setup: analytics tracking starts and stops with onStart and
 * onStop, ads resume in onResume, and onDestroy releases the ads and the WebView before calling
 * the superclass.
 */
package com.velbero.podcast.addict.v2.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;

import com.crash.reporting.CrashReporter;
import com.google.analytics.tracking.android.EasyTracker;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.ads.AdHandler;

public abstract class AbstractWebViewActivity extends ActionBarActivity {
    protected WebView webView;
    protected AdHandler webLifecycle = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview);
        webLifecycle = new AdHandler();
        webLifecycle.initAds(this);
        webView = (WebView) findViewById(R.id.webview);
        // initViews runs last, so subclasses can rely on webView and webLifecycle already being
        // set.
        initViews();
    }

    protected abstract void initViews();

    @Override
    protected void onStart() {
        super.onStart();
        try {
            EasyTracker.getInstance().activityStart(this);
        } catch (Exception e) {
            // If that fails, ignore
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            EasyTracker.getInstance().activityStop(this);
        } catch (Exception e) {
            // If that fails, ignore
        }
    }

    @Override
    public void onDestroy() {
        if (webLifecycle != null) {
            webLifecycle.destroyAds();
        }

        if (webView != null) {
            try {
                // A failure while destroying the WebView is reported to CrashReporter rather than
                // rethrown, so super.onDestroy still runs.
                webView.destroy();
            } catch (Throwable e) {
                CrashReporter.logException(e);
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (webLifecycle != null) {
            webLifecycle.resumeAds();
        }
    }
}
