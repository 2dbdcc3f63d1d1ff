/*
 * Click handler that starts LicensesActivity through an explicit intent built on the settings
 * activity's base context, then reports the click as handled.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.Intent;
import android.preference.Preference;

class LicensesClickListener implements Preference.OnPreferenceClickListener {


	LicensesClickListener(final PreferencesInitHandler aOwn) {
		owner = aOwn;
	}


	final PreferencesInitHandler owner;


	@Override
	public boolean onPreferenceClick(Preference preference){
		Intent changelogActivity = new Intent(owner.activity.getBaseContext(), LicensesActivity.class);
		owner.activity.startActivity(changelogActivity);
		return true;
	}
}
