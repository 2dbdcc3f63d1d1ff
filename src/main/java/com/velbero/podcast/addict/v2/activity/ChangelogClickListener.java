/*
 * Click handler that starts ChangelogActivity through an explicit intent built on the settings
 * activity's base context, then reports the click as handled.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.Intent;
import android.preference.Preference;

class ChangelogClickListener implements Preference.OnPreferenceClickListener {
	ChangelogClickListener(final PreferencesInitHandler aOwn) {
		owner = aOwn;
	}


	final PreferencesInitHandler owner;


	@Override
	public boolean onPreferenceClick(Preference preference){
		Intent changelogActivity = new Intent(owner.activity.getBaseContext(), ChangelogActivity.class);
		owner.activity.startActivity(changelogActivity);
		return true;
	}
}
