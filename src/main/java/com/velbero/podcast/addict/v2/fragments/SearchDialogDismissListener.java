/*
 * Closes the dialog whose button was pressed; it serves as the Ok action of the search result
 * description dialog.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.content.DialogInterface;

/**
 * OnClick listener, close a dialog box
 * <p>
 */
class SearchDialogDismissListener implements DialogInterface.OnClickListener {

    final PodcastSearchResultFragment fragment;

    SearchDialogDismissListener(final PodcastSearchResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int sumthin) {
        // This is the only way to close that dialog, since it is not cancelable.
        dialog.dismiss();
    }
}
