/*
 * No-op handler for the clear-playlist dialog's negative button; the AlertDialog closes itself on
 * the press.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.DialogInterface;

class ClearPlayListCancelListener implements DialogInterface.OnClickListener {
    final ClearPlayListDialogFragment fragment;

    ClearPlayListCancelListener(ClearPlayListDialogFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
