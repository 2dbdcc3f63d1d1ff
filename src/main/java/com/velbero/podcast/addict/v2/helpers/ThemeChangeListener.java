/*
 * Updates the theme summary to the label of the chosen value and restarts the UI by launching
 * PodcastListActivity as a new task, also clearing the existing task on API 11 and later.
 */
package com.velbero.podcast.addict.v2.helpers;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.Preference;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.PodcastListActivity;

/**
 * Change listener associated with the app theme setting
 */
class ThemeChangeListener implements Preference.OnPreferenceChangeListener {

    private final Context context;

    ThemeChangeListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        try {
            preference.setSummary(PreferenceSummaries.appendSummary(context.getString(R.string.pref_themeSummary), PreferenceSummaries.lookupEntryLabel(context, R.array.theme_options, R.array.theme_values, (String) newValue)));
            // Relaunch the podcast list screen in a fresh task
            Intent launchNewIntent = new Intent(context, PodcastListActivity.class);
            if (Build.VERSION.SDK_INT < 11) {
                launchNewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else { // FLAG_ACTIVITY_CLEAR_TASK is not available before 11
                launchNewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            context.startActivity(launchNewIntent);
        } catch (Exception e) {
            // Ignore
        }
        // Any exception from the summary update or the launch is swallowed and true is still
        // returned, so the new theme value is kept even when no relaunch happened.
        return true;
    }
}
