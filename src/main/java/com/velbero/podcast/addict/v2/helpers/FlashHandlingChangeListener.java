/*
 * Updates the flash handling summary after a choice: the label paired with the new value in the
 * flash_display arrays is appended to the base text, an empty match shows "?", and the change is
 * accepted.
 */
package com.velbero.podcast.addict.v2.helpers;

import android.content.Context;
import android.preference.Preference;

import com.velbero.podcast.addict.v2.R;

/**
 * Change listener associated with the flash handling setting
 */
class FlashHandlingChangeListener implements Preference.OnPreferenceChangeListener {

    private final Context context;

    FlashHandlingChangeListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        preference.setSummary(PreferenceSummaries.appendSummary(context.getString(R.string.flashHandlingSettingSummary), PreferenceSummaries.lookupEntryLabel(context, R.array.flash_display_ids, R.array.flash_display_values, (String) newValue)));
        return true;
    }
}
