/*
 * Handles the neutral button of the rating dialog by turning off its display flag and dismissing
 * it. The rated flag stays as it was, unlike with the negative button.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.DialogInterface;

import com.velbero.podcast.addict.v2.helpers.AppPreferences;

class AppRatingLaterListener implements DialogInterface.OnClickListener {

	final AppRatingDialogFragment fragment;

	AppRatingLaterListener(AppRatingDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppPreferences.setDisplayRatingDialog(false);
		dialog.dismiss();
	}
}
