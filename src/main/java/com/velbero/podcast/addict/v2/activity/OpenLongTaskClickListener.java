/*
 * Click handler that runs a DbOptimizationTask bound to the settings activity through
 * ActivityHelper.executeTaskWithId, passing -1L. It returns at once with the click handled.
 */
package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

import com.velbero.podcast.addict.v2.activity.task.DbOptimizationTask;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;

class OpenLongTaskClickListener implements Preference.OnPreferenceClickListener {
	OpenLongTaskClickListener(final PreferencesInitHandler aOwn) {
		owner = aOwn;
	}


	final PreferencesInitHandler owner;


	@Override
	public boolean onPreferenceClick(Preference preference){
		ActivityHelper.executeTaskWithId(new DbOptimizationTask(owner.activity), -1L);
		return true;
	}
}
