package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

class SecureModeClickListener implements Preference.OnPreferenceClickListener {
	SecureModeClickListener(final PreferencesInitHandler aOwn) {
		owner = aOwn;
	}


	final PreferencesInitHandler owner;


	/**
	 * The result of handleSecureModeClick decides whether the click counts as handled.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference){
		return PreferencesActivity.handleSecureModeClick(owner.activity, false);
	}
}
