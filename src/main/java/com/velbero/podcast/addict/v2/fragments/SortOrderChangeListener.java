/*
 * Maps the checked radio button id to an EpisodeSortOrder and saves it for the dialog's playlist
 * on every check change. The dialog's own sortOrder field is left untouched, which is what lets
 * Cancel restore the opening order.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.velbero.podcast.addict.v2.EpisodeSortOrder;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;

/**
 * Saves the selected sort order as soon as a radio button is checked.
 */
class SortOrderChangeListener implements RadioGroup.OnCheckedChangeListener {
    /**
     * Dialog whose playlist field says where the order is stored.
     */
    final SortDialog dialog;

    /* package */ SortOrderChangeListener(SortDialog sortDialog) { this.dialog = sortDialog; }

    @Override
    public void onCheckedChanged( RadioGroup group, int checkedId) {

        // The checked id is looked up inside this group, so the button found belongs to this
        // dialog's layout.
        RadioButton rb = group.findViewById(checkedId);
        // MANUAL is the fallback. It is stored when the button is not checked or its id has no
        // case below.
        EpisodeSortOrder sortOrder = EpisodeSortOrder.MANUAL;
        if (rb.isChecked()) {
            int id = rb.getId();
            // For example, checking sortByDurationDesc stores SORT_BY_DURATION_DESC. A later tap
            // on Cancel writes the opening order back over it.
            switch (id) {
                case R.id.manualSorting:
                    sortOrder = EpisodeSortOrder.MANUAL;
                    break;
                case R.id.sortByPublicationDateAsc:
                    sortOrder = EpisodeSortOrder.SORT_BY_PUBLICATION_DATE_ASC;
                    break;
                case R.id.sortByPublicationDateDesc:
                    sortOrder = EpisodeSortOrder.SORT_BY_PUBLICATION_DATE_DESC;
                    break;
                case R.id.sortByDownloadDateAsc:
                    sortOrder = EpisodeSortOrder.SORT_BY_DOWNLOAD_DATE_ASC;
                    break;
                case R.id.sortByDownloadDateDesc:
                    sortOrder = EpisodeSortOrder.SORT_BY_DOWNLOAD_DATE_DESC;
                    break;
                case R.id.sortByNameAsc:
                    sortOrder = EpisodeSortOrder.SORT_BY_NAME_ASC;
                    break;
                case R.id.sortByNameDesc:
                    sortOrder = EpisodeSortOrder.SORT_BY_NAME_DESC;
                    break;
                case R.id.sortByDurationAsc:
                    sortOrder = EpisodeSortOrder.SORT_BY_DURATION_ASC;
                    break;
                case R.id.sortByDurationDesc:
                    sortOrder = EpisodeSortOrder.SORT_BY_DURATION_DESC;
                    break;
                case R.id.sortByRemainingTimeAsc:
                    sortOrder = EpisodeSortOrder.SORT_BY_REMAINING_TIME_ASC;
                    break;
                case R.id.sortByRemainingTimeDesc:
                    sortOrder = EpisodeSortOrder.SORT_BY_REMAINING_TIME_DESC;
                    break;
                case R.id.sortBySizeAsc:
                    sortOrder = EpisodeSortOrder.SORT_BY_SIZE_ASC;
                    break;
                case R.id.sortBySizeDesc:
                    sortOrder = EpisodeSortOrder.SORT_BY_SIZE_DESC;
                    break;
                case R.id.sortByPodcastNameAsc:
                    sortOrder = EpisodeSortOrder.SORT_BY_PODCAST_NAME_ASC;
                    break;
                case R.id.sortByPodcastNameDesc:
                    sortOrder = EpisodeSortOrder.SORT_BY_PODCAST_NAME_DESC;
                    break;
                case R.id.sortByPodcastPriorityAsc:
                    sortOrder = EpisodeSortOrder.SORT_BY_PODCAST_PRIORITY_ASC;
                    break;
                case R.id.sortByPodcastPriorityDesc:
                    sortOrder = EpisodeSortOrder.SORT_BY_PODCAST_PRIORITY_DESC;
                    break;
                case R.id.sortByRatingAsc:
                    sortOrder = EpisodeSortOrder.SORT_BY_RATING_ASC;
                    break;
                case R.id.sortByRatingDesc:
                    sortOrder = EpisodeSortOrder.SORT_BY_RATING_DESC;
                    break;
                // An id not listed here, such as a button added to the layout without a matching
                // case, stores MANUAL.
                default:
                    break;
            }
        }
        // Runs after every branch, so each change rewrites the preference, even when the value is
        // MANUAL only by fallback.
        AppPreferences.setPlaylistSorting(dialog.playlist, sortOrder);
    }
}
