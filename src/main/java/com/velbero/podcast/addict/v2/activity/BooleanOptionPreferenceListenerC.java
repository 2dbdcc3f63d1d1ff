package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

/**
 * Forwards the toggled Boolean for the current podcast to the activity's player override update.
 */
class BooleanOptionPreferenceListenerC implements Preference.OnPreferenceChangeListener {

    final PodcastPreferencesActivity activity;

    BooleanOptionPreferenceListenerC(PodcastPreferencesActivity activityF) {
        this.activity = activityF;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        activity.applyPlayerOverride(activity.podcast.getKey(), (Boolean) o);
        return true;
    }
}
