package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

import com.velbero.podcast.addict.v2.helpers.ActivityHelper;

class ActionBClickListener implements Preference.OnPreferenceClickListener {
	ActionBClickListener(final PreferencesInitHandler aOwn) {
		owner = aOwn;
	}


	final PreferencesInitHandler owner;
	

	/**
	 * Opens the tags screen (the "Categories" entry); returning true marks the click as handled.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference){
		ActivityHelper.openTags(owner.activity);
		return true;
	}
}
