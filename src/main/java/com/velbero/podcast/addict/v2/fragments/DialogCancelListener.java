/*
 * Click handler for a HelpDialogFragment button: it cancels the dialog, then asks the owning
 * fragment to close its host activity.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.content.DialogInterface;

/**
 * Cancels the dialog and notifies the owning fragment
 */
class DialogCancelListener implements DialogInterface.OnClickListener {
    final HelpDialogFragment owner;

    DialogCancelListener(final HelpDialogFragment target) {
        owner = target;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        dialog.cancel();
        owner.closeHostActivity();
    }
}
