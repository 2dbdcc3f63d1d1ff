/*
 * Saves the toggled Boolean as the current podcast's auto-download setting and then broadcasts
 * that this podcast key's auto-download settings changed. It returns true so the toggle is kept.
 */
package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.EventBroadcaster;

class ServiceRefreshPreferenceListener implements Preference.OnPreferenceChangeListener {

    final PodcastPreferencesActivity activity;

    ServiceRefreshPreferenceListener(PodcastPreferencesActivity activityF) {
        this.activity = activityF;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        // The write comes before the broadcast, so handlers of that event read the new value.
        AppPreferences.setPodcastAutoDownload(activity.podcast.getKey(), (Boolean) o);
        EventBroadcaster.podcastAutoDownloadSettingsChanged(activity, activity.podcast.getKey());
        return true;
    }
}
