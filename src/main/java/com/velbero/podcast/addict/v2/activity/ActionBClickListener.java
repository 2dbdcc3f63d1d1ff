package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

import com.velbero.podcast.addict.v2.helpers.ActivityHelper;

class ActionBClickListener implements Preference.OnPreferenceClickListener {
	ActionBClickListener(final PreferencesInitHandler aOwn) {
		owner = aOwn;
	}


	final PreferencesInitHandler owner;
	

	/**
	 * Opens the new podcasts screen; returning true marks the click as handled.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference){
		ActivityHelper.openNewPodcasts(owner.activity);
		return true;
	}
}
