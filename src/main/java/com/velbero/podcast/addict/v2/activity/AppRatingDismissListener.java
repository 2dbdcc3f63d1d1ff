/*
 * Handles the negative button of the rating dialog. It turns off the dialog's display flag,
 * dismisses the dialog and marks the app as rated. The later button leaves the rated flag unset.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.DialogInterface;

import com.velbero.podcast.addict.v2.helpers.AppPreferences;

class AppRatingDismissListener implements DialogInterface.OnClickListener {

	final AppRatingDialogFragment fragment;

	AppRatingDismissListener(AppRatingDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppPreferences.setDisplayRatingDialog(false);
		dialog.dismiss();
		AppPreferences.setHasBeenRated(true);
	}
}
