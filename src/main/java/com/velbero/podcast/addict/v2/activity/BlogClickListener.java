package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

import com.velbero.podcast.addict.v2.helpers.ActivityHelper;

/**
 * Opens the app's blog in a browser. Returning true marks the click as handled.
 */
class BlogClickListener implements Preference.OnPreferenceClickListener {
    final PreferencesInitHandler handler;

    BlogClickListener(PreferencesInitHandler handler) {
        this.handler = handler;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        ActivityHelper.openUrlInBrowser(handler.activity, "http://blog.example", false);
        return true;
    }
}
