/*
 * On a preference click, starts a full backup task for the screen's activity through
 * ActivityHelper.executeTaskWithId, passing -1 as the id, and reports the click as handled.
 */
package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

import com.velbero.podcast.addict.v2.activity.task.FullBackupTask;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;

class DownloadRefreshClickListener implements Preference.OnPreferenceClickListener {
    final PreferencesInitHandler screen;
    
    DownloadRefreshClickListener(final PreferencesInitHandler screen) {
        this.screen = screen;
        
    }
    
    public boolean onPreferenceClick(final Preference preference) {
        ActivityHelper.executeTaskWithId((new FullBackupTask(this.screen.activity)), -1L);
        return true;
    }
}
