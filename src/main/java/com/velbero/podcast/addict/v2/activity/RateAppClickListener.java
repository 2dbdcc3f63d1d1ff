/*
 * Hands each click on its preference to ActivityHelper.openMarket, passing the handler's activity
 * as a plain Context, and returns true to mark the click handled.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.Context;
import android.preference.Preference;

import com.velbero.podcast.addict.v2.helpers.ActivityHelper;

class RateAppClickListener implements Preference.OnPreferenceClickListener {
    final PreferencesInitHandler handler;

    RateAppClickListener(PreferencesInitHandler handler) {
        this.handler = handler;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        ActivityHelper.openMarket((Context) handler.activity);
        return true;
    }
}
