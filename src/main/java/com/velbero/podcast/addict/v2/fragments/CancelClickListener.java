/*
 * Button handler whose click does nothing; AlertDialog closes itself, so the button just cancels
 * the dialog.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final EpisodeListFragment fragment;
	CancelClickListener(EpisodeListFragment fragment) {
		this.fragment = fragment;
  }
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		// Do nothing just dismiss
	}
}
