/*
 * Saves the per-podcast delete-when-done-playing setting from the check box value under the
 * podcast's key, and returns true to accept the change.
 */
package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

import com.velbero.podcast.addict.v2.helpers.AppPreferences;

class PodcastPrefBooleanListenerFive implements Preference.OnPreferenceChangeListener {

	final PodcastPreferencesActivity activity;

	PodcastPrefBooleanListenerFive(PodcastPreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		AppPreferences.setDeleteWhenDonePlaying(activity.podcast.getKey(), (Boolean) newValue);
		return true;
	}
}
