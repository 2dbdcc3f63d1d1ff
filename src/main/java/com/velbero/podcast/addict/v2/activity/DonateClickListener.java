/*
 * Passes each click on its preference to ActivityHelper.openDonateMarket with the handler's
 * activity, then returns true so the click counts as handled.
 */
package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

import com.velbero.podcast.addict.v2.helpers.ActivityHelper;

class DonateClickListener implements Preference.OnPreferenceClickListener {
    final PreferencesInitHandler handler;

    DonateClickListener(PreferencesInitHandler handler) {
        this.handler = handler;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        ActivityHelper.openDonateMarket(handler.activity);
        return true;
    }
}
