package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

/**
 * Forwards the toggled Boolean for the current podcast to the activity's display override update.
 */
class BooleanSettingPreferenceListener implements Preference.OnPreferenceChangeListener {

    final PodcastPreferencesActivity activity;

    BooleanSettingPreferenceListener(PodcastPreferencesActivity activityF) {
        this.activity = activityF;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        activity.applyDisplayOverride(activity.podcast.getKey(), (Boolean) o);
        return true;
    }
}
