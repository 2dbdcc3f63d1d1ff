/*
 * Click handler that shows dialog 24 on the settings activity and reports the click as handled.
 */
package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

class ShowDialog24ClickListener implements Preference.OnPreferenceClickListener {
	ShowDialog24ClickListener(final PreferencesInitHandler aOwn) {
		owner = aOwn;
	}


	final PreferencesInitHandler owner;
	

	@Override
	public boolean onPreferenceClick(Preference arg0) {
		owner.activity.showDialog(24);
		return true;
	}
}
