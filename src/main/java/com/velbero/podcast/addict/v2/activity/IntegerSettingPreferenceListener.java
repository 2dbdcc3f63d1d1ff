/*
 * Saves the Integer from the preference as the current podcast's jump-forward setting and returns
 * true to accept the change.
 */
package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

import com.velbero.podcast.addict.v2.helpers.AppPreferences;

class IntegerSettingPreferenceListener implements Preference.OnPreferenceChangeListener {

    final PodcastPreferencesActivity activity;

    IntegerSettingPreferenceListener(PodcastPreferencesActivity activityF) {
        this.activity = activityF;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        // The cast expects an Integer, and any other value type throws ClassCastException.
        AppPreferences.setJumpForward(activity.podcast.getKey(), (Integer) o);
        return true;
    }
}
