package com.velbero.podcast.addict.v2.activity;

import android.content.DialogInterface;

/**
 * Download manager dialog box listener that does nothing
 * 
 */
class DownloadManagerDismissListener implements DialogInterface.OnClickListener {
	final DownloadManagerActivity activity;
	
	DownloadManagerDismissListener(final DownloadManagerActivity dma) {
		activity = dma;
	}
	
	/**
	 * The held activity is never used, so clicking changes no state.
	 */
	@Override
	public void onClick(final DialogInterface dialog, final int id) {
		// no op.
	}
}
