/*
 * Stores the boolean value as the default volume boost and applies it at once through
 * PlaybackStateHelper.applyVolumeBoost with -1L.
 */
package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.PlaybackStateHelper;

class SyncSettingChangeListener implements Preference.OnPreferenceChangeListener {
	SyncSettingChangeListener(final PreferencesInitHandler aOwn) {
		owner = aOwn;
	}


	final PreferencesInitHandler owner;


	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (newValue instanceof Boolean) {
			final boolean speedEnabled = (Boolean) newValue;
			AppPreferences.setDefaultVolumeBoost(speedEnabled);
			PlaybackStateHelper.applyVolumeBoost(speedEnabled, -1L);
		}
		// Non-Boolean values change nothing but are still accepted.
		return true;
	}
}
