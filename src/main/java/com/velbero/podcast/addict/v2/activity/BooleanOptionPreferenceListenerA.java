package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

/**
 * Forwards the toggled Boolean for the current podcast to the activity's cleanup override update.
 */
class BooleanOptionPreferenceListenerA implements Preference.OnPreferenceChangeListener {

    final PodcastPreferencesActivity activity;

    BooleanOptionPreferenceListenerA(PodcastPreferencesActivity activityF) {
        this.activity = activityF;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        activity.applyCleanupOverride(activity.podcast.getKey(), (Boolean) o);
        return true;
    }
}
