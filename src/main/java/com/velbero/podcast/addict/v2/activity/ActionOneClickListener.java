/*
 * Preference click handler that opens the registered podcasts screen, using the settings activity
 * held by the shared PreferencesInitHandler owner.
 */
package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

import com.velbero.podcast.addict.v2.helpers.ActivityHelper;

class ActionOneClickListener implements Preference.OnPreferenceClickListener{
	
	
	ActionOneClickListener(final PreferencesInitHandler aOwn) {
		owner = aOwn;
	}


	final PreferencesInitHandler owner;


	@Override
	public boolean onPreferenceClick(Preference preference){
			ActivityHelper.openRegisteredPodcasts(owner.activity);
		// Returning true marks the click as handled.
		return true;
	}
}
