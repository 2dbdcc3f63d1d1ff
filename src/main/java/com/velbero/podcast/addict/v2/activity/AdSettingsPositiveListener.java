/*
 * Handles the positive button of the ad settings dialog: it records the dialog as displayed, opens
 * the donate market page through the fragment's activity, then dismisses the dialog.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.DialogInterface;

import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;

class AdSettingsPositiveListener implements DialogInterface.OnClickListener {

	final AdSettingsDialogFragment fragment;

	AdSettingsPositiveListener(AdSettingsDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppPreferences.setAdRemovalDialogDisplayed(true);
		ActivityHelper.openDonateMarket(fragment.getActivity());
		dialog.dismiss();
	}
}
