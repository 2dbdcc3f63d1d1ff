/*
 * Asks the host activity to cancel the running update when the user confirms in the cancel-update
 * dialog.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.DialogInterface;

class CancelUpdateConfirmListener
        implements android.content.DialogInterface.OnClickListener {

    final CancelUpdateDialogFragment fragment;


    CancelUpdateConfirmListener(CancelUpdateDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // The dialog is closed first. The fragment's activity is then cast to
        // AbstractWorkerActivity, so this listener only works in such an activity; any other host
        // makes the cast fail.
        dialog.dismiss();
        ((AbstractWorkerActivity) fragment.getFragmentActivity()).cancelUpdate();
    }
}
