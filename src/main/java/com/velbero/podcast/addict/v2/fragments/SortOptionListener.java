/*
 * Saves the sort order that matches the checked radio button to preferences on every change. The
 * list order preference therefore follows the selection while the dialog is open, and the Cancel
 * and OK handlers rely on this.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.velbero.podcast.addict.v2.PodcastSortOrder;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;

/**
 * Listen to change in the sort order radio button group.
 */
class SortOptionListener implements RadioGroup.OnCheckedChangeListener {
    final SortDialogFragment dialog;
    SortOptionListener(SortDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The checked id is looked up inside the group to get the button that fired.
        RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
        // Fallback when the button is not checked or its id matches no case.
        PodcastSortOrder sortOrder = PodcastSortOrder.SORT_BY_NAME_ASC;
        if (radioButton.isChecked()) {
            switch (radioButton.getId()) {
                case R.id.sortByPublicationDateAsc:
                    sortOrder = PodcastSortOrder.SORT_BY_LAST_PUBLICATION_DATE_ASC;
                    break;
                case R.id.sortByPublicationDateDesc:
                    sortOrder = PodcastSortOrder.SORT_BY_LAST_PUBLICATION_DATE_DESC;
                    break;
                case R.id.sortByNameAsc:
                    sortOrder = PodcastSortOrder.SORT_BY_NAME_ASC;
                    break;
                case R.id.sortByNameDesc:
                    sortOrder = PodcastSortOrder.SORT_BY_NAME_DESC;
                    break;
                case R.id.sortByPriorityAsc:
                    sortOrder = PodcastSortOrder.SORT_BY_PRIORITY_ASC;
                    break;
                case R.id.sortByPriorityDesc:
                    sortOrder = PodcastSortOrder.SORT_BY_PRIORITY_DESC;
                    break;
            }
        }
        // Written on every call, the fallback included. For example, checking sortByPriorityDesc
        // stores SORT_BY_PRIORITY_DESC.
        AppPreferences.setPodcastListSorting(sortOrder);
    }
}
