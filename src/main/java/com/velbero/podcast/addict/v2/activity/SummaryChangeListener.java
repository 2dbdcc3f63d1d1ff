/*
 * Sets an enabled or disabled summary on a chosen preference from the new boolean value, then
 * tells the root screen's adapter to redraw so the text appears at once.
 */
package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.BaseAdapter;

import com.velbero.podcast.addict.v2.R;

class SummaryChangeListener implements Preference.OnPreferenceChangeListener {


	SummaryChangeListener(final PreferencesInitHandler aOwn, final Preference aPreference, final PreferenceScreen aScree) {
		owner = aOwn;
		summaryPreference = aPreference;
		rootScreen = aScree;
	}


	final PreferencesInitHandler owner;
	/**
	 * Target of the summary text, set in the constructor and not necessarily the preference that
	 * changed.
	 */
	private final Preference summaryPreference;
	private final PreferenceScreen rootScreen;


	@Override
	public boolean onPreferenceChange(Preference arg0, Object arg1) {
		boolean ret = false;
		if (arg1 instanceof Boolean) {
			summaryPreference.setSummary(owner.activity.getString((Boolean) arg1 ? R.string.enabled : R.string.disabled));
			// notifyDataSetChanged makes the list show the new summary right away.
			BaseAdapter baseAdapter = (BaseAdapter) rootScreen.getRootAdapter();
			baseAdapter.notifyDataSetChanged();
			ret = true;
		}
		// For a non-Boolean value ret stays false, so the change is rejected and not stored.
		return ret;
	}
}
