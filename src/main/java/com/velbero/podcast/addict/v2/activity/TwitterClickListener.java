package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

import com.velbero.podcast.addict.v2.helpers.ActivityHelper;

/**
 * Opens the app's Twitter page in a browser. Returning true marks the click as handled.
 */
class TwitterClickListener implements Preference.OnPreferenceClickListener {
    final PreferencesInitHandler handler;

    TwitterClickListener(PreferencesInitHandler handler) {
        this.handler = handler;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        ActivityHelper.openUrlInBrowser(handler.activity, "http://twitter.example", false);
        return true;
    }
}
