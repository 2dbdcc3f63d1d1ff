/*
 * A single preference toggles Flattr sign-in. With a stored access token a click signs out,
 * otherwise it starts authentication.
 */
package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;
import android.util.Log;

import com.velbero.podcast.addict.v2.helpers.FlattrHelper;

import org.shredzone.flattr4j.exception.FlattrException;

class FlattrSignOutClickListener implements Preference.OnPreferenceClickListener {

	FlattrSignOutClickListener(final PreferencesInitHandler aOwn, final Preference aPref) {
		owner = aOwn;
		flattrPreference = aPref;
	}


	final PreferencesInitHandler owner;
	/**
	 * This is the preference whose display is refreshed after sign-out, and it may differ from the
	 * clicked one.
	 */
	private final Preference flattrPreference;
	

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (FlattrHelper.hasAccessToken()) {
			FlattrHelper.clearAccessToken();
			// The refresh runs after clearing so that the preference shows the signed-out state.
			owner.activity.updateFlattrPreference(flattrPreference);
		} else {
			try {
				FlattrHelper.startAuthentication(owner.activity);
			} catch (FlattrException e) {
				// A failed start is only logged, and the click is still reported as handled.
				Log.e("PreferencesActivity", "flattrSignInRevoke", e);
			}
		}
		return true;
	}
}
