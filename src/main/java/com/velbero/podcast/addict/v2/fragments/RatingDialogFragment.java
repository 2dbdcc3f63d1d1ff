/*
 * Builds a rating dialog for one episode. newInstance stores the episode id in the arguments, and
 * onCreateDialog loads the episode and connects a rating bar to three listeners. When the dialog
 * shows, the bar and its label take the stored rating. As the bar changes, the label is updated
 * through getRatingText, and OK saves the bar value. getRatingText maps a star value to one of
 * four text buckets that the listeners share.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.helpers.EpisodeHelper;
import com.velbero.podcast.addict.v2.model.Episode;

/**
 * This DialogFragment shows the rating dialog
 * <p>
 */
public class RatingDialogFragment extends DialogFragment {

    public static RatingDialogFragment newInstance(long episodeId) {
        RatingDialogFragment frag = new RatingDialogFragment();
        Bundle args = new Bundle();
        // This key must match the one read back in onCreateDialog.
        args.putLong("episodeId", episodeId);
        frag.setArguments(args);
        return frag;
    }

    public static String getRatingText(Context context, float rating) {
        if (context != null) {
            // Buckets are: up to 1.5 is bad, above 1.5 up to 3 is average, above 3 up to 4 is
            // good, and above 4 is excellent. For example, 3.5 gives good and 4.5 gives excellent,
            // and a stored -1 falls into bad.
            if (rating <= 1.5) {
                return context.getString(R.string.episodeBadRating);
            } else if ((rating > 1.5) && (rating <= 3.0f)) {
                return context.getString(R.string.episodeAverageRating);
            } else if ((rating > 3) && (rating <= 4.0f)) {
                return context.getString(R.string.episodeGoodRating);
            } else {
                return context.getString(R.string.episodeExcellentRating);
            }
        } else {
            // A null context yields an empty string rather than a lookup.
            return "";
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = null;
        // getArguments is null if the fragment was not built through newInstance.
        long episodeId = getArguments().getLong("episodeId");
        // An id of -1 or an unknown episode leaves dialog null, and null is what is returned.
        if (episodeId != -1) {
            Episode episode = EpisodeHelper.getEpisode(episodeId);
            if (episode != null) {
                // A null root is passed because the AlertDialog hosts the view through setView.
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.rating_dialog, null);

                final TextView ratingText = (TextView) view.findViewById(R.id.textView);
                // Initialize the rating bar
                RatingBar ratingBar = (RatingBar) view.findViewById(R.id.rating);
                ratingBar.setOnRatingBarChangeListener(new RatingChangeListener(this, ratingText));

                dialog = new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.rateDialogTitle))
                        .setIcon(R.drawable.rating_important)
                        .setView(view)
                        .setNegativeButton(getActivity().getString(R.string.cancel), new RatingCancelListener(this))
                        .setPositiveButton(getActivity().getString(R.string.ok), new RatingSaveListener(this, episode, ratingBar))
                        .create();

                // Setting the stored rating is deferred to the show listener, which runs once the
                // dialog is displayed.
                dialog.setOnShowListener(new RatingDialogShowListener(this, episode, ratingText, ratingBar));
            }
        }

        return dialog;
    }
}
