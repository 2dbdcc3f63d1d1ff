/*
 * OK button of the warning shown when an update or download blocks a storage change; it dismisses
 * the warning and no move is started.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.DialogInterface;

class UpdateRunningDismissListener implements DialogInterface.OnClickListener {
    final StorageSelectConfirmListener owner;
    
    UpdateRunningDismissListener(final StorageSelectConfirmListener owner) {
        this.owner = owner;
        
    }
    
    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
        dialogInterface.dismiss();
    }
}
