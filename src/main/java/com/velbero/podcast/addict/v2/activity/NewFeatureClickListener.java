/*
 * Opens a fixed feedback address in the browser through the handler's activity whenever its
 * preference is clicked, returning true so the click counts as handled.
 */
package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

import com.velbero.podcast.addict.v2.helpers.ActivityHelper;

class NewFeatureClickListener implements Preference.OnPreferenceClickListener {
    final PreferencesInitHandler handler;

    NewFeatureClickListener(PreferencesInitHandler handler) {
        this.handler = handler;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        ActivityHelper.openUrlInBrowser(handler.activity, "http://feedback.example", false);
        return true;
    }
}
