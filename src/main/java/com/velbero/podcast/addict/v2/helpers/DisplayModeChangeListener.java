/*
 * On a podcast display mode change, rewrites the summary with the new value's label and then
 * broadcasts a podcast display mode update through EventBroadcaster.
 */
package com.velbero.podcast.addict.v2.helpers;

import android.content.Context;
import android.preference.Preference;

import com.velbero.podcast.addict.v2.R;

/**
 * Change listener associated with the podcast display mode
 */
class DisplayModeChangeListener implements Preference.OnPreferenceChangeListener {

    private final Context context;

    DisplayModeChangeListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        preference.setSummary(PreferenceSummaries.appendSummary(context.getString(R.string.podcastDisplayModeSettingSummary), PreferenceSummaries.lookupEntryLabel(context, R.array.displayMode_ids, R.array.displayMode_values, (String) newValue)));
        // The broadcast is sent before this method returns, which is before the preference stores
        // the new value.
        EventBroadcaster.podcastDisplayModeUpdate(context);
        return true;
    }
}
