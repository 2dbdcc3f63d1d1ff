/*
 * Preference click handler that opens the donation page in the app market, using the activity
 * reached through the PreferencesInitHandler owner.
 */
package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

import com.velbero.podcast.addict.v2.helpers.ActivityHelper;

class ActionTwoClickListener implements Preference.OnPreferenceClickListener {
	

	ActionTwoClickListener(final PreferencesInitHandler aOwn) {
		owner = aOwn;
	}


	final PreferencesInitHandler owner;


	@Override
	public boolean onPreferenceClick(Preference preference){
		ActivityHelper.openDonateMarket(owner.activity);
		return true;
	}
}
