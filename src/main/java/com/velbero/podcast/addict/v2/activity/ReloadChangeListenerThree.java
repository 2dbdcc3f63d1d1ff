package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

class ReloadChangeListenerThree implements Preference.OnPreferenceChangeListener {
	ReloadChangeListenerThree(final PreferencesInitHandler aOwn) {
		owner = aOwn;
	}


	final PreferencesInitHandler owner;

	/**
	 * Refreshes the playing episode's lock screen data on any change, before the framework stores the new value.
	 */
	@Override
	public boolean onPreferenceChange(Preference prefs, Object newValue) {
		owner.activity.stopPlayback();
		return true;
	}
}
