package com.velbero.podcast.addict.v2.activity;

import android.content.DialogInterface;

/**
 * Download manager dialog box listener: dismisses the dialog and applies the selection
 * 
 */
class DownloadManagerRetryListener implements DialogInterface.OnClickListener {
	final DownloadManagerActivity activity;
	
	DownloadManagerRetryListener(final DownloadManagerActivity dma) {
		activity = dma;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int id) {
		// This does the same as the confirm listener: the dialog closes and the current selection
		// is applied again.
		dialog.dismiss();
		activity.applySelection(activity.getSelection());
	}
}
