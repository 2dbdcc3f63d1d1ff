/*
 * Opens a fixed feedback page in the browser when its preference is clicked, using the activity
 * held by the PreferencesInitHandler that built it.
 */
package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

import com.velbero.podcast.addict.v2.helpers.ActivityHelper;

class BugReportClickListener implements Preference.OnPreferenceClickListener {
    final PreferencesInitHandler handler;

    BugReportClickListener(PreferencesInitHandler handler) {
        this.handler = handler;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        ActivityHelper.openUrlInBrowser(handler.activity, "http://feedback.example/clients/widgets/classic_widget", false);
        // Returning true tells the preference framework the click was handled.
        return true;
    }
}
