/*
 * Click handler that exports the subscriptions as an OPML file through BackupHelper, passing the
 * settings activity as the Context, and reports the click as handled.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.Context;
import android.preference.Preference;

import com.velbero.podcast.addict.v2.helpers.BackupHelper;

class ContextClickListener implements Preference.OnPreferenceClickListener {

	ContextClickListener(final PreferencesInitHandler aOwn) {
		owner = aOwn;
	}


	final PreferencesInitHandler owner;
	

	@Override
	public boolean onPreferenceClick(Preference preference) {
		BackupHelper.exportOpml((Context) owner.activity);
		return true;
	}
}
