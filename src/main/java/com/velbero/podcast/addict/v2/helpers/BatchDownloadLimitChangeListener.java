/*
 * Keeps the batch download limit summary current: each change looks up the new value's label and
 * appends it to the base summary text, then accepts the value. No other setting or state is
 * touched here.
 */
package com.velbero.podcast.addict.v2.helpers;

import android.content.Context;
import android.preference.Preference;

import com.velbero.podcast.addict.v2.R;

/**
 * Change listener associated with the batch download limit setting
 */
class BatchDownloadLimitChangeListener implements Preference.OnPreferenceChangeListener {

    private final Context context;

    BatchDownloadLimitChangeListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        preference.setSummary(PreferenceSummaries.appendSummary(context.getString(R.string.batchDownloadLimitSettingSummary), PreferenceSummaries.lookupEntryLabel(context, R.array.batchDownloadLimit_ids, R.array.batchDownloadLimit_values, (String) newValue)));
        return true;
    }
}
