/*
 * Controls the no-media file in the podcast folder. Enabling the setting deletes the file and
 * disabling it creates the file.
 */
package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

import com.velbero.podcast.addict.v2.util.FileTools;
import com.velbero.podcast.addict.v2.util.StorageHelper;

class ServiceToggleChangeListener implements Preference.OnPreferenceChangeListener {
	ServiceToggleChangeListener(final PreferencesInitHandler aOwn) {
		owner = aOwn;
	}

	
	final PreferencesInitHandler owner;
	

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (newValue instanceof Boolean) {
			boolean toggle = (Boolean) newValue;
			if (toggle) {
				FileTools.deleteNoMediaFile(StorageHelper.getPodcastFolder());
			} else {
				FileTools.createNoMediaFile(StorageHelper.getPodcastFolder());
			}
		}

		// Non-Boolean values skip the file step but are still accepted.
		return true;
	}
}
