/*
 * Negative button handler for the tag deletion dialog; it takes no action, and AlertDialog closes
 * itself after the click.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {
    final TagDeleteClickListener parent;

    DeleteCancelListener(TagDeleteClickListener parent) {
        this.parent = parent;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        // do nothing
    }
}
