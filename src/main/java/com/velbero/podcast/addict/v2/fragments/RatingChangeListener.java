package com.velbero.podcast.addict.v2.fragments;

import android.widget.RatingBar;
import android.widget.TextView;

/**
 * On rating change listener, used to update the rating title as it is changed
 * <p>
 */
class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {

    private final TextView ratingText;
    final RatingDialogFragment fragment;

    RatingChangeListener(final RatingDialogFragment fragment, TextView ratingText) {
        this.fragment = fragment;
        this.ratingText = ratingText;
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        ratingText.setText(RatingDialogFragment.getRatingText(ratingBar.getContext(), rating));
    }
}
