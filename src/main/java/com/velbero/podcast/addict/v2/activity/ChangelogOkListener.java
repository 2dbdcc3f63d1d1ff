/*
 * Handles the OK button of the changelog dialog by clearing the new-version flag and then
 * dismissing the dialog.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.DialogInterface;

import com.velbero.podcast.addict.v2.helpers.AppPreferences;

class ChangelogOkListener implements DialogInterface.OnClickListener {

	final ChangelogDialogFragment fragment;

	ChangelogOkListener(ChangelogDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppPreferences.setNewVersion(false);
		dialog.dismiss();
	}
}
