/*
 * Sets reloadOnPause on the settings activity when the preference is clicked.
 */
package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

class SetFlagClickListener implements Preference.OnPreferenceClickListener {
	SetFlagClickListener(final PreferencesInitHandler aOwn) {
		owner = aOwn;
	}


	final PreferencesInitHandler owner;


	@Override
	public boolean onPreferenceClick(Preference preference){
		owner.activity.reloadOnPause = true;
		// Returning false leaves the click unhandled, so the preference's default action still
		// runs.
		return false;
	}
}
