/*
 * Broadcasts a settings update on every change of its preference, whatever the new value is, and
 * always lets the value be stored.
 */
package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

import com.velbero.podcast.addict.v2.helpers.EventBroadcaster;

class ResetDisplayChangeListener implements Preference.OnPreferenceChangeListener {
	ResetDisplayChangeListener(final PreferencesInitHandler aOwn) {
		owner = aOwn;
	}


	final PreferencesInitHandler owner;


	@Override
	public boolean onPreferenceChange(Preference prefs, Object newValue) {
		EventBroadcaster.settingsUpdate(owner.activity);
		return true;
	}
}
