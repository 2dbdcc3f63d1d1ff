/*
 * Handles the sort dialog's OK button by broadcasting a re-sort of the episode list; the chosen
 * order was already saved on each radio change.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.content.DialogInterface;

import com.velbero.podcast.addict.v2.helpers.EventBroadcaster;

class RefreshClickListener implements DialogInterface.OnClickListener {
    final EpisodeListSortDialog fragment;

    RefreshClickListener(final EpisodeListSortDialog episodeListSortDialog) {
        this.fragment = episodeListSortDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        EventBroadcaster.sortEpisodeList(fragment.getActivity());
    }
}
