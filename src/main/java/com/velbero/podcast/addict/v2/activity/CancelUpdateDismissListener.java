/*
 * Handles the No button of the cancel-update dialog, leaving the update running.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.DialogInterface;

class CancelUpdateDismissListener
        implements android.content.DialogInterface.OnClickListener {

    final CancelUpdateDialogFragment fragment;


    CancelUpdateDismissListener(CancelUpdateDialogFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The body is empty, so the click only closes the dialog, as an AlertDialog button does by
     * default.
     */
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
    }
}
