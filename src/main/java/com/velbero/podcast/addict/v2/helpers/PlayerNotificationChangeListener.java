/*
 * Updates the player notification priority summary on each change. It shares the
 * notificationPriority arrays with the app notification listener, so both settings show the same
 * labels for the same values.
 */
package com.velbero.podcast.addict.v2.helpers;

import android.content.Context;
import android.preference.Preference;

import com.velbero.podcast.addict.v2.R;

/**
 * Change listener associated with the priority of the player notification
 */
class PlayerNotificationChangeListener implements Preference.OnPreferenceChangeListener {

    private final Context context;

    PlayerNotificationChangeListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        preference.setSummary(PreferenceSummaries.appendSummary(context.getString(R.string.pref_playerNotificationPrioritySummary), PreferenceSummaries.lookupEntryLabel(context, R.array.notificationPriority_options, R.array.notificationPriority_values, (String) newValue)));
        return true;
    }
}
