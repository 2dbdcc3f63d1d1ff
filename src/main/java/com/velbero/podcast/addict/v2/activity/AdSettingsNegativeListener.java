/*
 * Handles the negative button of the ad settings dialog: it turns off the ad removal dialog
 * display flag, dismisses the dialog, then records the dialog as already displayed.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.DialogInterface;

import com.velbero.podcast.addict.v2.helpers.AppPreferences;

class AdSettingsNegativeListener implements DialogInterface.OnClickListener {

	final AdSettingsDialogFragment fragment;

	AdSettingsNegativeListener(AdSettingsDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppPreferences.setDisplayAdRemovalDialog(false);
		dialog.dismiss();
		AppPreferences.setAdRemovalDialogDisplayed(true);
	}
}
