/*
 * Submits the search dialog's form. The trimmed query is checked by the owning
 * SearchDialogFragment. The checked radio button picks a MediaType that is saved as the search
 * filter, and the search starts on the hosting PodcastSearchResultActivity before the dialog
 * closes. A rejected query leaves the dialog open and shows a toast.
 */
package com.velbero.podcast.addict.v2.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.velbero.podcast.addict.v2.MediaType;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.SearchEngine;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;

import java.util.Locale;

class SearchDialogClickListener implements View.OnClickListener {
    final SearchDialogFragment fragment;
    private final EditText mEditText;
    private final RadioGroup mRadioGroup;
    private final View dialogView;
    private final CheckBox checkBox;
    private final Dialog mAlertDialog;

    SearchDialogClickListener(SearchDialogFragment fragment, EditText editText, RadioGroup radioGroup, View dialogView, CheckBox checkBox, Dialog dialog) {
        this.fragment = fragment;
        this.mEditText = editText;
        this.mRadioGroup = radioGroup;
        this.dialogView = dialogView;
        this.checkBox = checkBox;
        this.mAlertDialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Perform form field validation here
        String mQuery = mEditText.getText().toString();
        if (mQuery != null) {
            // Surrounding spaces are removed before validation, so a query of only spaces reaches
            // isValidQuery as an empty string.
            mQuery = mQuery.trim();
        }
        if (fragment.isValidQuery(mQuery)) {
            int checkedRadioButtonId = mRadioGroup.getCheckedRadioButtonId();
            RadioButton radioButton = (RadioButton) dialogView.findViewById(checkedRadioButtonId);
            MediaType mediaType = MediaType.NONE;
            try {
                // The button label, upper-cased with Locale.US so the device language has no
                // effect, is taken as the enum constant name; a label matching no constant, or no
                // checked button, leaves MediaType.NONE.
                mediaType = MediaType.valueOf(radioButton.getText().toString().toUpperCase(Locale.US));
            } catch (Exception e) {
                // do nothing
            }
            AppPreferences.setSearchEngineTypeFilter(mediaType);
            // The engine is chosen from the saved preference on each submit; the search starts
            // only while getFragmentActivity returns an activity, but the dialog is dismissed
            // either way.
            if (fragment.getFragmentActivity() != null) {
                ((PodcastSearchResultActivity) fragment.getFragmentActivity()).startSearch(AppPreferences.isITunesSearchEngineEnabled() ? SearchEngine.ITUNES : SearchEngine.PODCAST_ADDICT, mQuery, mediaType, checkBox.isChecked());
            }
            mAlertDialog.dismiss();
        } else {
            // dismiss is reached only on success, so the dialog stays open for the user to correct
            // the query.
            ActivityHelper.showToast(fragment.getFragmentActivity(), fragment.getString(R.string.inputTooShortWarning));
        }
    }
}
