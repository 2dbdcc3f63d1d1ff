/*
 * Positive button handler for the tag deletion dialog: it dismisses the dialog, then asks the
 * TagAdapter behind the click listener to delete the tag held by the captured row holder.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final TagDeleteClickListener clickListener;
    private final TagViewHolder viewHolder;

    DeleteConfirmListener(TagDeleteClickListener clickListener, TagViewHolder viewHolder) {
        this.clickListener = clickListener;
        this.viewHolder = viewHolder;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        clickListener.adapter.deleteTag(viewHolder);
    }
}
