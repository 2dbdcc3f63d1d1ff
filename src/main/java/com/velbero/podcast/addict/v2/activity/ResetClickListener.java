/*
 * Click handler that broadcasts a settings update through EventBroadcaster so that other parts of
 * the app can react, then reports the click as handled.
 */
package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

import com.velbero.podcast.addict.v2.helpers.EventBroadcaster;

class ResetClickListener implements Preference.OnPreferenceClickListener {
	ResetClickListener(final PreferencesInitHandler aOwn) {
		owner = aOwn;
	}


	final PreferencesInitHandler owner;


	@Override
	public boolean onPreferenceClick(Preference preference){
		EventBroadcaster.settingsUpdate(owner.activity);
		return true;
	}
}
