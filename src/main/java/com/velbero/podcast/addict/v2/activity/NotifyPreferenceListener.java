/*
 * Saves the toggled Boolean as the current podcast's episode-artwork display setting. It then
 * broadcasts an episode display-mode update.
 */
package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.EventBroadcaster;

class NotifyPreferenceListener implements Preference.OnPreferenceChangeListener {

    final PodcastPreferencesActivity activity;

    NotifyPreferenceListener(PodcastPreferencesActivity activityF) {
        this.activity = activityF;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        AppPreferences.setEpisodeArtworkDisplay(activity.podcast.getKey(), (Boolean) o);
        // The broadcast comes after the write, so anything that reacts to it and reads the setting
        // sees the new value.
        EventBroadcaster.episodeDisplayModeUpdate(activity);
        return true;
    }
}
