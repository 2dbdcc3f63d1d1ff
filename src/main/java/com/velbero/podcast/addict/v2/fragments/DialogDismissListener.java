/*
 * Closes the dialog it is attached to when its button is pressed. SlidingMenuFragment.onClick uses
 * it for the OK button of the non-cancelable episode-search warning, so this button is how that
 * warning closes.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.content.DialogInterface;

class DialogDismissListener implements
        android.content.DialogInterface.OnClickListener {
	
	final SlidingMenuFragment fragment;
	
	DialogDismissListener(SlidingMenuFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
    
}
