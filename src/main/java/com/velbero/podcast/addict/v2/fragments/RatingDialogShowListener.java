/*
 * Fills the rating dialog's bar and label from the episode's stored rating each time the dialog is
 * shown.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.content.DialogInterface;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velbero.podcast.addict.v2.model.Episode;

/**
 * On show listener of the rating dialog
 * <p>
 */
class RatingDialogShowListener implements DialogInterface.OnShowListener {

    private final Episode episode;
    private final TextView ratingText;
    private final RatingBar ratingBar;
    final RatingDialogFragment fragment;

    RatingDialogShowListener(final RatingDialogFragment fragment, Episode episode, TextView ratingText, RatingBar ratingBar) {
        this.fragment = fragment;
        this.episode = episode;
        this.ratingText = ratingText;
        this.ratingBar = ratingBar;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        float rating = episode.getRating();
        // The label uses the raw stored value, so -1 reads as the lowest bucket.
        ratingText.setText(RatingDialogFragment.getRatingText(ratingText.getContext(), rating));
        // A stored -1 is shown as an empty bar (0 stars). setRating also fires
        // RatingChangeListener, which rewrites the label from the bar value.
        ratingBar.setRating(rating == -1 ? 0 : rating);
    }
}
