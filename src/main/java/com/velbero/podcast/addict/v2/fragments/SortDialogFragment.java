/*
 * Lets the user pick the podcast list sort order. Each radio click is saved to preferences at once
 * by SortOptionListener. OK broadcasts a sort, and Cancel restores the order captured in
 * onCreateDialog. That captured order is saved in onSaveInstanceState and read back on recreation,
 * so Cancel after a rotation still restores the order from before the dialog. onResume re-checks
 * the radio button matching the stored preference.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import com.velbero.podcast.addict.v2.PodcastSortOrder;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;

public class SortDialogFragment extends BaseDialogFragment {

    private final PodcastSortOrder sortOrder = AppPreferences.getPodcastListSorting();

    /**
     * Bundle key under which the order to restore on Cancel is kept.
     */
    private static final String KEY_ORIGINAL_SORT_ORDER = "originalSortOrder";

    /**
     * Set in onCreateDialog and written out in onSaveInstanceState.
     */
    private PodcastSortOrder originalSortOrder;

    public SortDialogFragment() {
        super();
    }

    @Override
    public void onResume() {
        super.onResume();

        // getDialog is null before the dialog is created; then nothing is re-checked.
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radioGroup);
            checkSortOption(radioGroup, AppPreferences.getPodcastListSorting());
        }
    }

    /**
     * A null group is ignored, and an order with no matching case leaves the current check
     * unchanged.
     */
    private void checkSortOption(RadioGroup radioGroup, final PodcastSortOrder sortOrder) {
        if (radioGroup != null) {
            switch (sortOrder) {
                case SORT_BY_NAME_ASC:
                    radioGroup.check(R.id.sortByNameAsc);
                    break;
                case SORT_BY_NAME_DESC:
                    radioGroup.check(R.id.sortByNameDesc);
                    break;
                case SORT_BY_LAST_PUBLICATION_DATE_ASC:
                    radioGroup.check(R.id.sortByPublicationDateAsc);
                    break;
                case SORT_BY_LAST_PUBLICATION_DATE_DESC:
                    radioGroup.check(R.id.sortByPublicationDateDesc);
                    break;
                case SORT_BY_PRIORITY_ASC:
                    radioGroup.check(R.id.sortByPriorityAsc);
                    break;
                case SORT_BY_PRIORITY_DESC:
                    radioGroup.check(R.id.sortByPriorityDesc);
                    break;
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // No parent view, since the AlertDialog hosts the inflated layout.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.sort_dialog_layout, null);

        // Set the selected radio button
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        // Captured before any radio change, so Cancel restores the order that was in effect when
        // the dialog opened. It is kept across recreation of the dialog.
        final PodcastSortOrder sortOrder = (savedInstanceState != null && savedInstanceState.getSerializable(KEY_ORIGINAL_SORT_ORDER) != null)
                ? (PodcastSortOrder) savedInstanceState.getSerializable(KEY_ORIGINAL_SORT_ORDER)
                : AppPreferences.getPodcastListSorting();
        // Kept in a field so onSaveInstanceState can store it.
        originalSortOrder = sortOrder;

        // Checks the live preference, which can differ from the original. For example, opened with
        // NAME_ASC, PRIORITY_DESC clicked, then rotated: the radio shows PRIORITY_DESC, and Cancel
        // restores NAME_ASC.
        checkSortOption(radioGroup, AppPreferences.getPodcastListSorting());
        // Attached after the initial check, so setting that check does not fire the listener and
        // rewrite the preference.
        radioGroup.setOnCheckedChangeListener(new SortOptionListener(this));

        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.orderBy))
                .setIcon(R.drawable.content_import_export)
                .setView(view)
                        // Set NEGATIVE button listener
                .setNegativeButton(getActivity().getString(R.string.cancel), new SortCancelListener(this, sortOrder))
                        // Set POSITIVE button listener
                .setPositiveButton(getActivity().getString(R.string.ok), new SortConfirmListener(this))
                .create();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null if onCreateDialog never ran; the restore path then falls back to the current
        // preference.
        outState.putSerializable(KEY_ORIGINAL_SORT_ORDER, originalSortOrder);
    }


}
