/*
 * Enabling the setting shows dialog 15, and disabling it updates the refresh time summary with
 * false.
 */
package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

class ShowDialog15ChangeListener implements Preference.OnPreferenceChangeListener {
	ShowDialog15ChangeListener(final PreferencesInitHandler aOwn) {
		owner = aOwn;
	}


	final PreferencesInitHandler owner;
	

	@Override
	public boolean onPreferenceChange(Preference prefs, Object newValue) {
		// The value must be a Boolean, since the cast throws for any other type.
		if ((Boolean) newValue) {
			owner.activity.showDialog(15);
		} else {
			owner.activity.updateRefreshTimeSummary((Boolean) newValue);
		}
		return true;
	}
}
