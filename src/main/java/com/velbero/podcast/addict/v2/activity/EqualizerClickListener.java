/*
 * Sends each click on its preference to PlayerHelper.openEqualizer with the handler's activity and
 * returns true so the framework treats the click as consumed.
 */
package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

import com.velbero.podcast.addict.v2.helpers.PlayerHelper;

class EqualizerClickListener implements Preference.OnPreferenceClickListener {
    final PreferencesInitHandler handler;

    EqualizerClickListener(PreferencesInitHandler handler) {
        this.handler = handler;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        PlayerHelper.openEqualizer(handler.activity);
        return true;
    }
}
