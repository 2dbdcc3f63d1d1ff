/*
 * Handles the rate button of the changelog dialog by opening the market through the fragment's
 * activity and then dismissing the dialog. The new-version flag is not cleared here.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.Context;
import android.content.DialogInterface;

import com.velbero.podcast.addict.v2.helpers.ActivityHelper;

class ChangelogRateListener implements DialogInterface.OnClickListener {

	final ChangelogDialogFragment fragment;

	ChangelogRateListener(ChangelogDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ActivityHelper.openMarket((Context) fragment.getActivity());
		dialog.dismiss();
	}
}
