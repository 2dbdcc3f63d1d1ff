/*
 * Handles a preference click by opening the file browser from the activity held by the given
 * preferences screen handler.
 */
package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

import com.velbero.podcast.addict.v2.helpers.ActivityHelper;

class ContextualActionClickListener implements Preference.OnPreferenceClickListener {
    final PreferencesInitHandler screen;
    
    ContextualActionClickListener(final PreferencesInitHandler screen) {
        this.screen = screen;
        
    }
    
    /**
     * Returning true marks the click as handled.
     */
    @Override
    public boolean onPreferenceClick(final Preference preference) {
        ActivityHelper.openFileBrowser(this.screen.activity);
        return true;
    }
}
