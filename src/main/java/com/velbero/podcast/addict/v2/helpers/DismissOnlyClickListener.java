package com.velbero.podcast.addict.v2.helpers;

import android.content.DialogInterface;

/**
 * Only closes the dialog and does nothing else.
 */
class DismissOnlyClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
