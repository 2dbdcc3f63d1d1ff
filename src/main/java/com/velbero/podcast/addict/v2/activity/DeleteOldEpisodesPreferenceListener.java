/*
 * Saves the chosen delete-old-episodes value for the current podcast. It then rebuilds the
 * preference summary from the fixed summary text plus the label that matches that value.
 */
package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.PreferenceSummaries;

/**
 * Stores the chosen delete-old-episodes value and shows it in the summary
 */
class DeleteOldEpisodesPreferenceListener implements Preference.OnPreferenceChangeListener {

    final PodcastPreferencesActivity activity;

    DeleteOldEpisodesPreferenceListener(PodcastPreferencesActivity activityF) {
        this.activity = activityF;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        AppPreferences.setDeleteOldEpisodes(activity.podcast.getKey(), (String) o);
        // The new value o is used instead of reading the preference back, because the framework
        // applies the value only after this method returns true. The label comes from matching o
        // in the paired ids and values arrays.
        preference.setSummary(PreferenceSummaries.appendSummary(activity.getString(R.string.deleteOldEpisodesSettingSummary), PreferenceSummaries.lookupEntryLabel(activity, R.array.deleteOldEpisodes_ids, R.array.deleteOldEpisodes_values, (String) o)));
        return true;
    }
}
