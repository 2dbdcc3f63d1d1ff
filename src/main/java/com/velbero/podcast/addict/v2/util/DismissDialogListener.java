/*
 * Click listener that dismisses the dialog it is attached to and does nothing else.
 */
package com.velbero.podcast.addict.v2.util;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int item) {
        dialog.dismiss();
    }
}
