package com.velbero.podcast.addict.v2.helpers;

import android.content.Context;
import android.preference.ListPreference;
import android.preference.Preference;

import com.velbero.podcast.addict.v2.R;

/**
 * Change listener associated with the trash cleanup setting
 */
class TrashChangeListener implements Preference.OnPreferenceChangeListener {

    private final Context context;

    TrashChangeListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The summary update, cleanup rescheduling and broadcast run in order. Any failure stops
        // the remaining steps silently, and the change is still accepted.
        try {
            preference.setSummary(PreferenceSummaries.appendSummary(context.getString(R.string.trashSettingSummary), PreferenceSummaries.lookupEntryLabel(context, R.array.trashPeriod_ids, R.array.trashPeriod_values, (String) newValue)));
            // Stored now, as the preference would only store it after this returns: the
            // rescheduling reads the new period back from the preferences.
            ((ListPreference) preference).setValue((String) newValue);
            CleanupHelper.scheduleAutoTrashCleanup(context);
            EventBroadcaster.deleteEpisodes(context, null);
        } catch (Exception e) {
            // ignore
        }
        return true;
    }
}
