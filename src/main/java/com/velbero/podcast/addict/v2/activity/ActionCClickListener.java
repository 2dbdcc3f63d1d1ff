package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

import com.velbero.podcast.addict.v2.helpers.ActivityHelper;

class ActionCClickListener implements Preference.OnPreferenceClickListener {
	ActionCClickListener(final PreferencesInitHandler aOwn) {
		owner = aOwn;
	}


	final PreferencesInitHandler owner;
	

	/**
	 * Opens the podcast language selection; returning true marks the click as handled.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference){
		ActivityHelper.openLanguageSelection(owner.activity);
		return true;
	}
}
