/*
 * Builds the yes/no confirmation dialog for cancelling an update. The Yes button uses a listener
 * that cancels the update in the host activity, and the No button uses one that does nothing.
 */
package com.velbero.podcast.addict.v2.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.fragments.BaseDialogFragment;

public class CancelUpdateDialogFragment
        extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Each listener receives this fragment so that it can later reach the activity the dialog
        // is attached to.
        return new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.cancelUpdate)).setIcon(android.R.drawable.ic_dialog_info).setMessage(getString(R.string.confirmCancelUpdate)).setPositiveButton(getString(R.string.yes), new CancelUpdateConfirmListener(this)).setNegativeButton(getString(R.string.no), new CancelUpdateDismissListener(this)).create();
    }
}
