/*
 * Rebuilds the Wi-Fi filter in the settings activity from the new boolean value.
 */
package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

class BooleanActionChangeListener implements Preference.OnPreferenceChangeListener {
	BooleanActionChangeListener(final PreferencesInitHandler aOwn) {
		owner = aOwn;
	}


	final PreferencesInitHandler owner;


	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// The value must be a Boolean, since the cast throws for any other type.
		owner.activity.populateWifiFilter((Boolean) newValue);
		return true;
	}
}
