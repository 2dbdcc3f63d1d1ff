/*
 * Stores a new widget font color from an Integer value and broadcasts a widget settings update so
 * that widgets pick it up.
 */
package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.EventBroadcaster;

class IntSettingThreeChangeListener implements Preference.OnPreferenceChangeListener {
	IntSettingThreeChangeListener(final PreferencesInitHandler aOwn) {
		owner = aOwn;
	}


	final PreferencesInitHandler owner;


	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue){
		// The value must be an Integer, since other types throw on the cast.
		AppPreferences.setWidgetFontColor(((Integer) newValue).intValue());
		EventBroadcaster.updateWidgetSettings(owner.activity);
		return true;
	}
}
