/*
 * Writes the new value through AppPreferences.setPlaybackSpeedEnabled and then refreshes the
 * playback state.
 */
package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.PlaybackStateHelper;

class AutoPlayChangeListener implements Preference.OnPreferenceChangeListener {
	AutoPlayChangeListener(final PreferencesInitHandler aOwn) {
		owner = aOwn;
	}


	final PreferencesInitHandler owner;


	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue){
		if (newValue instanceof Boolean) {
			boolean speedEnabled = (Boolean) newValue;
			AppPreferences.setPlaybackSpeedEnabled(speedEnabled);
			// The refresh is skipped once the activity is finishing, though the value is still
			// written and the change accepted.
			if (!owner.activity.isFinishing()) {
				PlaybackStateHelper.refreshPlaybackState();
			}
		}
		
		return true;
	}
}
