/*
 * On a preference click, asks the screen handler's activity to show its managed dialog with id 15,
 * and reports the click as handled.
 */
package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

class ShowDialogClickListener implements Preference.OnPreferenceClickListener {
    final PreferencesInitHandler screen;
    
    ShowDialogClickListener(final PreferencesInitHandler screen) {
        this.screen = screen;
        
    }
    
    public boolean onPreferenceClick(final Preference preference) {
        this.screen.activity.showDialog(15);
        return true;
    }
}
