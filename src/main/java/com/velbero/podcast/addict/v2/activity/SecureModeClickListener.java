package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

class SecureModeClickListener implements Preference.OnPreferenceClickListener {
	SecureModeClickListener(final PreferencesInitHandler aOwn) {
		owner = aOwn;
	}


	final PreferencesInitHandler owner;


	/**
	 * The result of openStorageSelector decides whether the click counts as handled.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference){
		return PreferencesActivity.openStorageSelector(owner.activity, false);
	}
}
