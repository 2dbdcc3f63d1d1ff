/*
 * Any change to this preference broadcasts, with -1L, that podcast auto-download settings changed,
 * and the new value is always accepted.
 */
package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

import com.velbero.podcast.addict.v2.helpers.EventBroadcaster;

class RefreshOnChangeListener implements Preference.OnPreferenceChangeListener {
	RefreshOnChangeListener(final PreferencesInitHandler aOwn) {
		owner = aOwn;
	}


	final PreferencesInitHandler owner;
	

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		EventBroadcaster.podcastAutoDownloadSettingsChanged(owner.activity, -1L);
		return true;
	}
}
