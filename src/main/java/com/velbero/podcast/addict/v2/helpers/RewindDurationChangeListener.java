/*
 * Rewrites the automatic rewind duration summary as the base text followed by the label of the new
 * value from the rewind_duration arrays, or "?" if none matches, then accepts the value.
 */
package com.velbero.podcast.addict.v2.helpers;

import android.content.Context;
import android.preference.Preference;

import com.velbero.podcast.addict.v2.R;

/**
 * Change listener associated with the player automatic rewind duration setting
 */
class RewindDurationChangeListener implements Preference.OnPreferenceChangeListener {

    private final Context context;

    RewindDurationChangeListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        preference.setSummary(PreferenceSummaries.appendSummary(context.getString(R.string.playerAutomaticRewindDurationSettingSummary), PreferenceSummaries.lookupEntryLabel(context, R.array.rewind_duration_ids, R.array.rewind_duration_values, (String) newValue)));
        return true;
    }
}
