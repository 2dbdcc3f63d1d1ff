/*
 * Passes the check box value and the podcast's key to the activity's download override method, and
 * returns true to accept the change.
 */
package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

class PodcastPrefBooleanListenerOne implements Preference.OnPreferenceChangeListener {

	final PodcastPreferencesActivity activity;

	PodcastPrefBooleanListenerOne(PodcastPreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		activity.applyDownloadOverride(activity.podcast.getKey(), (Boolean) newValue);
		return true;
	}
}
