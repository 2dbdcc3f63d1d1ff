/*
 * Builds an error alert with the unsupportedDataTransfert message and two buttons: follow, handled
 * by FolderBrowserFollowListener, which deletes the old podcast folder and switches the download
 * folder, and cancel, which only dismisses.
 */
package com.velbero.podcast.addict.v2.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.fragments.BaseDialogFragment;

public class UnsupportedDataTransferDialogFragment extends BaseDialogFragment {
    @Override
    public Dialog onCreateDialog(final Bundle bundle) {
        return new AlertDialog.Builder(this.getActivity()).setTitle(this.getString(R.string.error))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(this.getString(R.string.unsupportedDataTransfert))
                .setPositiveButton(this.getString(R.string.follow), new FolderBrowserFollowListener(this))
                .setNegativeButton(this.getString(R.string.cancel), new FolderBrowserCancelListener(this)).create();
    }
}
