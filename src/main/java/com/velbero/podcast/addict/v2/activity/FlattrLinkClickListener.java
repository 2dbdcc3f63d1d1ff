/*
 * Click handler that opens the Flattr web site in a browser through
 * ActivityHelper.openUrlInBrowser and always reports the click as handled.
 */
package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

import com.velbero.podcast.addict.v2.helpers.ActivityHelper;

class FlattrLinkClickListener implements Preference.OnPreferenceClickListener {
	FlattrLinkClickListener(final PreferencesInitHandler aOwn) {
		owner = aOwn;
	}


	final PreferencesInitHandler owner;


	@Override
	public boolean onPreferenceClick(Preference preference) {
		ActivityHelper.openUrlInBrowser(owner.activity, "https://flattr.com/", false);
		return true;
	}
}
