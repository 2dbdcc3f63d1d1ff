/*
 * Asks the user to confirm clearing a playlist. newInstance puts the PlaylistType into the
 * arguments as a Serializable, and onCreateDialog reads it back and hands it to the yes listener,
 * which clears that playlist; no does nothing beyond closing.
 */
package com.velbero.podcast.addict.v2.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.velbero.podcast.addict.v2.PlaylistType;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.fragments.BaseDialogFragment;

public class ClearPlayListDialogFragment extends BaseDialogFragment {
    public static ClearPlayListDialogFragment newInstance(PlaylistType playlistType) {
        ClearPlayListDialogFragment dialog = new ClearPlayListDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("playlistType", playlistType);
        dialog.setArguments(args);
        return dialog;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Cast back from Serializable; null if no argument was stored.
        PlaylistType playlistType = (PlaylistType) getArguments().getSerializable("playlistType");
        // The title is the clearPlayListTitle string with "..." appended.
        return new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.clearPlayListTitle) + "...").setIcon(17301659).setMessage(getString(R.string.clearPlayListConfirmation)).setPositiveButton(getString(R.string.yes), new ClearPlayListConfirmListener(this, playlistType)).setNegativeButton(getString(R.string.no), new ClearPlayListCancelListener(this)).create();
    }
}
