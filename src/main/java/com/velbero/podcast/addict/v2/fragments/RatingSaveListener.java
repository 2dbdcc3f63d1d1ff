/*
 * Saves the rating chosen in the rating dialog when OK is pressed. It writes the bar value to the
 * database and to the in-memory episode, and passes the value to the host activity if it
 * implements VolumeListener. It then triggers re-sorts only where the relevant sort order is by
 * rating: the podcast's episode list, and the playlist of the last played episode type.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.content.DialogInterface;
import android.widget.RatingBar;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.EpisodeSortOrder;
import com.velbero.podcast.addict.v2.PlaylistType;
import com.velbero.podcast.addict.v2.activity.VolumeListener;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.EventBroadcaster;
import com.velbero.podcast.addict.v2.helpers.PlaylistHelper;
import com.velbero.podcast.addict.v2.model.Episode;

/**
 * On click listener, used to save the rating of an episode from the rating dialog
 * <p>
 */
class RatingSaveListener implements DialogInterface.OnClickListener {

    private final Episode episode;
    private final RatingBar ratingBar;
    final RatingDialogFragment fragment;

    RatingSaveListener(final RatingDialogFragment fragment, Episode episode, RatingBar ratingBar) {
        this.fragment = fragment;
        this.episode = episode;
        this.ratingBar = ratingBar;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The database is written first and the episode object second, so both hold the same bar
        // value.
        PodcastAddictApplication.getInstance().getDatabase().updateEpisodeRating(episode.getKey(), ratingBar.getRating());
        episode.setRating(ratingBar.getRating());

        // Notify the hosting activity of the new rating
        if (fragment.getActivity() instanceof VolumeListener) {
            ((VolumeListener) fragment.getActivity()).onVolumeChanged(ratingBar.getRating());
        }

        // The type of the last played episode decides which playlist's sort setting is checked.
        PlaylistType playlistType = AppPreferences.getLastPlayedEpisodeType();
        EpisodeSortOrder podcastSortOrder = AppPreferences.getEpisodeSorting(episode.getPodcastId());
        EpisodeSortOrder playlistSortOrder = AppPreferences.getPlaylistSorting(playlistType);

        // Either rating order, ascending or descending, triggers the broadcast; any other order
        // skips it.
        if ((podcastSortOrder == EpisodeSortOrder.SORT_BY_RATING_ASC) ||
                (podcastSortOrder == EpisodeSortOrder.SORT_BY_RATING_DESC)) {
            EventBroadcaster.sortEpisodeList(fragment.getActivity());
        }
        // Only a playlist sorted by rating gets an update scheduled, for the playlist type read
        // above.
        if ((playlistSortOrder == EpisodeSortOrder.SORT_BY_RATING_ASC) ||
                (playlistSortOrder == EpisodeSortOrder.SORT_BY_RATING_DESC)) {
            PlaylistHelper.schedulePlaylistUpdate(fragment.getActivity(), playlistType);
        }
    }
}
