/*
 * Saves the per-podcast automatic enqueue mode when its list preference changes, then shows the
 * chosen entry's label in the preference summary.
 */
package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

import com.velbero.podcast.addict.v2.AutoDownloadMode;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.PreferenceSummaries;

class AutomaticEnqueuePrefListener implements Preference.OnPreferenceChangeListener {

	final PodcastPreferencesActivity activity;

	AutomaticEnqueuePrefListener(PodcastPreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object object) {
		// The new value is a numeric string used as an index into AutoDownloadMode.values(), so
		// "1" selects the second constant; a non-numeric string or an index past the last constant
		// throws.
		AppPreferences.setAutomaticPlaylist(activity.podcast.getKey(), AutoDownloadMode.values()[Integer.valueOf((String) object)]);
		preference.setSummary(PreferenceSummaries.appendSummary(activity.getString(R.string.pref_automaticEnqueueSettingSummary), PreferenceSummaries.lookupEntryLabel(activity, R.array.automaticPlaylist_ids, R.array.automaticPlaylist_values, (String) object)));
		// Returning true accepts the change, so the preference keeps the new value.
		return true;
	}
}
