/*
 * Updates the concurrent update summary on each change. The same array is passed as both label and
 * value source, so the text shown after " - " is the raw value itself when it appears in that
 * array, and "?" otherwise.
 */
package com.velbero.podcast.addict.v2.helpers;

import android.content.Context;
import android.preference.Preference;

import com.velbero.podcast.addict.v2.R;

/**
 * Change listener associated with the concurrent update configuration
 */
class ConcurrentUpdateChangeListener implements Preference.OnPreferenceChangeListener {

    private final Context context;

    ConcurrentUpdateChangeListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        preference.setSummary(PreferenceSummaries.appendSummary(context.getString(R.string.concurrentUpdateSettingSummary), PreferenceSummaries.lookupEntryLabel(context, R.array.concurrent_update_number, R.array.concurrent_update_number, (String) newValue)));
        return true;
    }
}
