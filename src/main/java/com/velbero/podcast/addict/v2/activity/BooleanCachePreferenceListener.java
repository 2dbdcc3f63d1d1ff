package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

/**
 * Passes the toggled Boolean for the current podcast to the activity's player override update.
 */
class BooleanCachePreferenceListener implements Preference.OnPreferenceChangeListener {

    final PodcastPreferencesActivity activity;

    BooleanCachePreferenceListener(PodcastPreferencesActivity activityF) {
        this.activity = activityF;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        activity.applyPlayerOverride(activity.podcast.getKey(), (Boolean) o);
        return true;
    }
}
