package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

/**
 * Forwards the toggled Boolean for the current podcast to the activity's playlist override update.
 */
class DisplayPreferenceListener implements Preference.OnPreferenceChangeListener {

    final PodcastPreferencesActivity activity;

    DisplayPreferenceListener(PodcastPreferencesActivity activityF) {
        this.activity = activityF;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        activity.applyPlaylistOverride(activity.podcast.getKey(), (Boolean) o);
        return true;
    }
}
