package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

/**
 * Forwards the toggled Boolean for the current podcast to the activity's download override update.
 */
class BooleanOptionPreferenceListenerB implements Preference.OnPreferenceChangeListener {

    final PodcastPreferencesActivity activity;

    BooleanOptionPreferenceListenerB(PodcastPreferencesActivity activityF) {
        this.activity = activityF;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        activity.applyDownloadOverride(activity.podcast.getKey(), (Boolean) o);
        return true;
    }
}
