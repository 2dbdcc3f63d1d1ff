/*
 * Sets the font size summary to the bare label of the new value, without a base text. An unmatched
 * value leaves an empty summary, since appendSummary and its "?" are not used.
 */
package com.velbero.podcast.addict.v2.helpers;

import android.content.Context;
import android.preference.Preference;

import com.velbero.podcast.addict.v2.R;

/**
 * Change listener associated with the font size setting
 */
class FontSizeChangeListener implements Preference.OnPreferenceChangeListener {

    private final Context context;

    FontSizeChangeListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        preference.setSummary(PreferenceSummaries.lookupEntryLabel(context, R.array.fontSize_options, R.array.fontSize_values, (String) newValue));
        return true;
    }
}
