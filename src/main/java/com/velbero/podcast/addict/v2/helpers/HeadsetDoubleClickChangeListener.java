/*
 * Rewrites the headset double-click summary when a new action is selected, appending the action
 * label looked up from the new raw value to the fixed summary text; the new value is then accepted
 * by returning true.
 */
package com.velbero.podcast.addict.v2.helpers;

import android.content.Context;
import android.preference.Preference;

import com.velbero.podcast.addict.v2.R;

/**
 * Change listener associated with the action triggered when double clicking on headset press button
 */
class HeadsetDoubleClickChangeListener implements Preference.OnPreferenceChangeListener {

    private final Context context;

    HeadsetDoubleClickChangeListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        preference.setSummary(PreferenceSummaries.appendSummary(context.getString(R.string.pref_headsetDoubleClickSummary), PreferenceSummaries.lookupEntryLabel(context, R.array.headsetDoubleClickAction_ids, R.array.headsetDoubleClickAction_values, (String) newValue)));
        return true;
    }
}
