/*
 * Saves the per-podcast download-old-episodes-first setting from the check box value under the
 * podcast's key, and returns true to accept the change.
 */
package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

import com.velbero.podcast.addict.v2.helpers.AppPreferences;

class PodcastPrefBooleanListenerTwo implements Preference.OnPreferenceChangeListener {

	final PodcastPreferencesActivity activity;

	PodcastPrefBooleanListenerTwo(PodcastPreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		AppPreferences.setDownloadOldEpisodesFirst(activity.podcast.getKey(), (Boolean) newValue);
		return true;
	}
}
