/*
 * On a preference click, opens the backup restore browser from the screen handler's activity
 * through BackupHelper and returns true so the click counts as handled.
 */
package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

import com.velbero.podcast.addict.v2.helpers.BackupHelper;

class PlaybackHelperClickListener implements Preference.OnPreferenceClickListener {
    final PreferencesInitHandler screen;
    
    PlaybackHelperClickListener(final PreferencesInitHandler screen) {
        this.screen = screen;
        
    }
    
    public boolean onPreferenceClick(final Preference preference) {
        BackupHelper.openRestoreBrowser(this.screen.activity);
        return true;
    }
}
