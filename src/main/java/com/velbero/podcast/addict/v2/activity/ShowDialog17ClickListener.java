/*
 * Click handler that shows dialog 17 on the settings activity and reports the click as handled.
 */
package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

class ShowDialog17ClickListener implements Preference.OnPreferenceClickListener {
	ShowDialog17ClickListener(final PreferencesInitHandler aOwn) {
		owner = aOwn;
	}


	final PreferencesInitHandler owner;


	@Override
	public boolean onPreferenceClick(Preference preference){
		owner.activity.showDialog(17);
		return true;
	}
}
