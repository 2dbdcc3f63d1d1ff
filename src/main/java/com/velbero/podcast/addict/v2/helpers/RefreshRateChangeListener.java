/*
 * Keeps the refresh rate summary in line with the chosen interval: the label paired with the new
 * value in the update_interval arrays is appended to the base text, and the change is accepted.
 */
package com.velbero.podcast.addict.v2.helpers;

import android.content.Context;
import android.preference.Preference;

import com.velbero.podcast.addict.v2.R;

/**
 * Change listener associated with the refresh rate setting
 */
class RefreshRateChangeListener implements Preference.OnPreferenceChangeListener {

    private final Context context;

    RefreshRateChangeListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        preference.setSummary(PreferenceSummaries.appendSummary(context.getString(R.string.refreshRateSettingSummary), PreferenceSummaries.lookupEntryLabel(context, R.array.update_interval_ids, R.array.update_interval_values, (String) newValue)));
        return true;
    }
}
