/*
 * Registers the player service's receivers when the boolean setting turns on and unregisters them
 * when it turns off.
 */
package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.service.player.PlayerTask;

class PlayerOptionChangeListener implements Preference.OnPreferenceChangeListener {
	PlayerOptionChangeListener(final PreferencesInitHandler aOwn) {
		owner = aOwn;
	}


	final PreferencesInitHandler owner;
	

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		PlayerTask service = PodcastAddictApplication.getInstance().getPlayerService();
		// If there is no running service or the value is not a Boolean, nothing happens, and the
		// change is still accepted and stored.
		if ((service != null) && (newValue instanceof Boolean)) {
			boolean isEnabled = (Boolean) newValue;
			if (isEnabled) {
				service.registerReceivers();
			} else {
				service.unregisterReceivers();
			}
		}
		return true;
	}
}
