/*
 * Handles the positive button of the rating dialog: it turns off the dialog's display flag,
 * dismisses the dialog, then opens the market through the fragment's activity.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.Context;
import android.content.DialogInterface;

import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;

class AppRatingRateListener implements DialogInterface.OnClickListener {

	final AppRatingDialogFragment fragment;

	AppRatingRateListener(AppRatingDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppPreferences.setDisplayRatingDialog(false);
		dialog.dismiss();
		// The rated flag is not set here; only the negative button records that rating happened.
		ActivityHelper.openMarket((Context) fragment.getFragmentActivity());
	}
}
