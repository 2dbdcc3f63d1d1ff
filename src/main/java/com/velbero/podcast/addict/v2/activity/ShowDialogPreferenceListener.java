/*
 * On a click of its preference, asks the activity to show one of its managed dialogs through the
 * deprecated showDialog call, and reports the click as handled.
 */
package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

/**
 * Opens the activity's managed dialog with id 19
 */
class ShowDialogPreferenceListener implements Preference.OnPreferenceClickListener {

    final PodcastPreferencesActivity activity;

    ShowDialogPreferenceListener(PodcastPreferencesActivity activityF) {
        this.activity = activityF;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        //noinspection deprecation
        activity.showDialog(19);
        return true;
    }
}
