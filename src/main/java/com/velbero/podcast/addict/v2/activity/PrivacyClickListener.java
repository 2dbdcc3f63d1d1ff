/*
 * Click handler that starts PrivacyActivity through an explicit intent built on the settings
 * activity's base context, then reports the click as handled.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.Intent;
import android.preference.Preference;

class PrivacyClickListener implements Preference.OnPreferenceClickListener {
	PrivacyClickListener(final PreferencesInitHandler aOwn) {
		owner = aOwn;
	}


	final PreferencesInitHandler owner;


	@Override
	public boolean onPreferenceClick(Preference preference) {
		final Intent privacyActivity = new Intent(owner.activity.getBaseContext(), PrivacyActivity.class);
		owner.activity.startActivity(privacyActivity);
		return true;
	}
}
