/*
 * Positive button of the clear-playlist dialog: closes the dialog, then clears the playlist of the
 * given type.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.DialogInterface;

import com.velbero.podcast.addict.v2.PlaylistType;

class ClearPlayListConfirmListener implements DialogInterface.OnClickListener {
    final ClearPlayListDialogFragment fragment;
    private final PlaylistType playlistType;

    ClearPlayListConfirmListener(ClearPlayListDialogFragment fragment, PlaylistType playlistType) {
        this.fragment = fragment;
        this.playlistType = playlistType;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // Skipped when the fragment is detached; the cast assumes the host is a PlayListActivity.
        if (this.fragment.getFragmentActivity() != null) {
            ((PlayListActivity) this.fragment.getFragmentActivity()).clearPlayList2(this.playlistType);
        }
    }
}
