/*
 * Saves how many episodes to keep for the podcast when its list preference changes, then updates
 * the summary with the label of the chosen entry.
 */
package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.PreferenceSummaries;

class KeepAtMostPrefListener implements Preference.OnPreferenceChangeListener {

	final PodcastPreferencesActivity activity;

	KeepAtMostPrefListener(PodcastPreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object object) {
		// The value is stored as the raw string under the podcast's key, without parsing.
		AppPreferences.setNumberOfEpisodesToKeep(activity.podcast.getKey(), (String) object);
		// The label is looked up from the keep-at-most id and value arrays and appended to the
		// base summary text.
		preference.setSummary(PreferenceSummaries.appendSummary(activity.getString(R.string.keepAtMostSettingSummary), PreferenceSummaries.lookupEntryLabel(activity, R.array.keepAtMost_ids, R.array.keepAtMost_values, (String) object)));
		return true;
	}
}
