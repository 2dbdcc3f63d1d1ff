/*
 * On click, broadcasts an artwork update with -1L through EventBroadcaster, unless the podcast
 * display mode is LIST.
 */
package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

import com.velbero.podcast.addict.v2.DisplayMode;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.EventBroadcaster;

class ListModeClickListener  implements Preference.OnPreferenceClickListener {
	ListModeClickListener(final PreferencesInitHandler aOwn) {
		owner = aOwn;
	}


	final PreferencesInitHandler owner;


	@Override
	public boolean onPreferenceClick(Preference preference){
		// In LIST mode no broadcast is sent, and the click is reported as handled either way.
		if (AppPreferences.getPodcastDisplayMode() != DisplayMode.LIST) {
			EventBroadcaster.artworkUpdate(owner.activity, -1L);
		}
		return true;
	}
}
