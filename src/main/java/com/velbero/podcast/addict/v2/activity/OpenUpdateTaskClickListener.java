/*
 * Click handler that runs a ThumbnailCleanupTask bound to the settings activity through
 * ActivityHelper.executeTaskWithId, passing -1L. It returns at once with the click handled.
 */
package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

import com.velbero.podcast.addict.v2.activity.task.ThumbnailCleanupTask;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;

class OpenUpdateTaskClickListener implements Preference.OnPreferenceClickListener {
	OpenUpdateTaskClickListener(final PreferencesInitHandler aOwn) {
		owner = aOwn;
	}


	final PreferencesInitHandler owner;


	@Override
	public boolean onPreferenceClick(Preference preference){
		ActivityHelper.executeTaskWithId(new ThumbnailCleanupTask(owner.activity), -1L);
		return true;
	}
}
