package com.velbero.podcast.addict.v2.helpers;

import android.content.DialogInterface;

/**
 * Does nothing on click; dialog buttons still close the dialog on their own.
 */
class EmptyClickListener4 implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
