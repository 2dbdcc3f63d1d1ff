/*
 * OK button of the invalid path warning raised by StorageSelectConfirmListener; it dismisses the
 * warning and leaves the current selection for the user to change.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.DialogInterface;

class InvalidPathDismissListener implements DialogInterface.OnClickListener {
    final StorageSelectConfirmListener owner;
    
    InvalidPathDismissListener(final StorageSelectConfirmListener owner) {
        this.owner = owner;
        
    }
    
    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
        dialogInterface.dismiss();
    }
}
