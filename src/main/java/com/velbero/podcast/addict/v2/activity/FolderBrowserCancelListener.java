/*
 * Cancel button of the unsupported data transfer dialog: it only dismisses the dialog, leaving the
 * download folder and its files untouched.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.DialogInterface;

class FolderBrowserCancelListener implements DialogInterface.OnClickListener {
    final UnsupportedDataTransferDialogFragment owner;
    
    FolderBrowserCancelListener(final UnsupportedDataTransferDialogFragment owner) {
        this.owner = owner;
        
    }
    
    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
        dialogInterface.dismiss();
    }
}
