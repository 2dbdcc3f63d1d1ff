/*
 * Keeps the app badge in step with a boolean setting. Enabling schedules a badge update and
 * disabling clears the count to 0.
 */
package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

import com.velbero.podcast.addict.v2.helpers.UnreadBadgeHelper;

class AutoDownloadChangeListener implements Preference.OnPreferenceChangeListener {
	AutoDownloadChangeListener(final PreferencesInitHandler aOwn) {
		owner = aOwn;
	}


	final PreferencesInitHandler owner;
	

	@Override
	public boolean onPreferenceChange(Preference prefs, Object newValue) {
		if (newValue instanceof Boolean) {
			if ((Boolean) newValue) {
				UnreadBadgeHelper.scheduleBadgeUpdate(owner.activity, true);
			} else {
				UnreadBadgeHelper.setBadgeCount(owner.activity, 0L);
			}
		}
		// Non-Boolean values are ignored but still accepted.
		return true;
	}
}
