package com.velbero.podcast.addict.v2.activity;

import android.content.DialogInterface;

/**
 * Download manager dialog box listener: dismisses the dialog and applies the selection
 * 
 */
class DownloadManagerConfirmListener implements DialogInterface.OnClickListener {
	final DownloadManagerActivity activity;
	
	DownloadManagerConfirmListener(final DownloadManagerActivity dma) {
		activity = dma;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int id) {
		// The dialog is closed first, then the activity's current selection is applied.
		dialog.dismiss();
		activity.applySelection(activity.getSelection());
	}
}
