/*
 * Builds the app rating reminder as a non-cancelable alert, so it closes only through one of its
 * three buttons: rate, later and already rated. Each button has its own listener, and each
 * listener holds this fragment.
 */
package com.velbero.podcast.addict.v2.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.fragments.BaseDialogFragment;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;

/**
 * The Class AppRatingDialogFragment.
 */
public class AppRatingDialogFragment extends BaseDialogFragment {

	/**
	 * The message joins the prefix string, the days since the last check and the suffix string
	 * with single spaces, so 30 days gives prefix, space, 30, space, suffix.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The dialog is built with its message and all button listeners
		return new AlertDialog.Builder(getActivity())
			.setTitle(getString(R.string.appRatingRemember))
			.setIcon(android.R.drawable.ic_dialog_info)
			.setCancelable(false)
			.setMessage(getString(R.string.appRatingMessagePrefix) + " " + ActivityHelper.getDaysSinceLastCheck() + " " + getString(R.string.appRatingMessageSuffix))
			.setPositiveButton(getString(R.string.rate), new AppRatingRateListener(this))
			.setNeutralButton(getString(R.string.later), new AppRatingLaterListener(this))
			.setNegativeButton(getString(R.string.alreadyRated), new AppRatingDismissListener(this))
			.create();
	}
}
