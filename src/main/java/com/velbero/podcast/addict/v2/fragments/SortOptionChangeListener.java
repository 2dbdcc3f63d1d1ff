/*
 * Saves a podcast's episode sort order the moment a radio button in the sort dialog is checked.
 * Cancelling relies on SortConfirmClickListener to put the earlier order back.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.EpisodeSortOrder;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;

class SortOptionChangeListener implements RadioGroup.OnCheckedChangeListener {
    final EpisodeListSortDialog fragment;

    SortOptionChangeListener(final EpisodeListSortDialog episodeListSortDialog, final long podcastId) {
        this.fragment = episodeListSortDialog;
        this.podcastId = podcastId;
    }

    private final long podcastId;

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        RadioButton rb = (RadioButton) group.findViewById(checkedId);
        // Publication date ascending is the fallback, used when the found button is not checked or
        // its id matches no case below.
        EpisodeSortOrder listSortOrder = EpisodeSortOrder.SORT_BY_PUBLICATION_DATE_ASC;
        if (rb.isChecked()) {
            switch (rb.getId()) {
                case R.id.sortByPublicationDateAsc:
                    listSortOrder = EpisodeSortOrder.SORT_BY_PUBLICATION_DATE_ASC;
                    break;
                case R.id.sortByPublicationDateDesc:
                    listSortOrder = EpisodeSortOrder.SORT_BY_PUBLICATION_DATE_DESC;
                    break;
                case R.id.sortByDownloadDateAsc:
                    listSortOrder = EpisodeSortOrder.SORT_BY_DOWNLOAD_DATE_ASC;
                    break;
                case R.id.sortByDownloadDateDesc:
                    listSortOrder = EpisodeSortOrder.SORT_BY_DOWNLOAD_DATE_DESC;
                    break;
                case R.id.sortByDurationAsc:
                    listSortOrder = EpisodeSortOrder.SORT_BY_DURATION_ASC;
                    break;
                case R.id.sortByDurationDesc:
                    listSortOrder = EpisodeSortOrder.SORT_BY_DURATION_DESC;
                    break;
                case R.id.sortByRemainingTimeAsc:
                    listSortOrder = EpisodeSortOrder.SORT_BY_REMAINING_TIME_ASC;
                    break;
                case R.id.sortByRemainingTimeDesc:
                    listSortOrder = EpisodeSortOrder.SORT_BY_REMAINING_TIME_DESC;
                    break;
                case R.id.sortBySizeAsc:
                    listSortOrder = EpisodeSortOrder.SORT_BY_SIZE_ASC;
                    break;
                case R.id.sortBySizeDesc:
                    listSortOrder = EpisodeSortOrder.SORT_BY_SIZE_DESC;
                    break;
                case R.id.sortByNameAsc:
                    listSortOrder = EpisodeSortOrder.SORT_BY_NAME_ASC;
                    break;
                case R.id.sortByNameDesc:
                    listSortOrder = EpisodeSortOrder.SORT_BY_NAME_DESC;
                    break;
                case R.id.sortByRatingAsc:
                    listSortOrder = EpisodeSortOrder.SORT_BY_RATING_ASC;
                    break;
                case R.id.sortByRatingDesc:
                    listSortOrder = EpisodeSortOrder.SORT_BY_RATING_DESC;
                    break;
            }
        }

        // Written on every change, even the fallback, so the preference always holds the latest
        // mapped choice before OK or Cancel is pressed.
        AppPreferences.setEpisodeSorting(listSortOrder, podcastId);
    }
}
