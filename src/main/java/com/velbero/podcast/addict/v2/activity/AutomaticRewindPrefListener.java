/*
 * Saves the per-podcast automatic rewind duration when its list preference changes, then updates
 * the summary with the label of the chosen entry.
 */
package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.PreferenceSummaries;

class AutomaticRewindPrefListener implements Preference.OnPreferenceChangeListener {

	final PodcastPreferencesActivity activity;

	AutomaticRewindPrefListener(PodcastPreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object object) {
		// The value is stored as the raw string under the podcast's key, without parsing.
		AppPreferences.setAutomaticRewindDuration(activity.podcast.getKey(), (String) object);
		// The label is looked up from the rewind duration id and value arrays and appended to the
		// base summary text.
		preference.setSummary(PreferenceSummaries.appendSummary(activity.getString(R.string.playerAutomaticRewindDurationSettingSummary), PreferenceSummaries.lookupEntryLabel(activity, R.array.rewind_duration_ids, R.array.rewind_duration_values, (String) object)));
		return true;
	}
}
