/*
 * Builds the podcast search dialog. It sets the type radio buttons and the iTunes checkbox from
 * AppPreferences, wires the controls, and gives the actual search to a SearchDialogClickListener
 * on the query button. The positive button, the keyboard enter key and the done action all just
 * perform a click on that query button, so every route runs one search path. isValidQuery holds
 * the rule for acceptable query text.
 */
package com.velbero.podcast.addict.v2.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.fragments.BaseDialogFragment;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.util.LanguageUtils;

public class SearchDialogFragment extends BaseDialogFragment {

    /**
     * The flag is inverted: true hides the views (GONE) and false shows them. A null array is
     * skipped, but every element must be non-null.
     */
    private void setViewsVisible(boolean hide, View... views) {
        if (views != null) {
            for (View v : views) {
                v.setVisibility(hide ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View layout = LayoutInflater.from(getActivity()).inflate(R.layout.podcast_search_dialog, null);
        final EditText pattern = (EditText) layout.findViewById(R.id.pattern);
        final CheckBox iTunesSwitch = (CheckBox) layout.findViewById(R.id.iTunesCheckbox);
        final ViewGroup languageLayout = (ViewGroup) layout.findViewById(R.id.languageLayout);
        final ImageButton searchButton = (ImageButton) layout.findViewById(R.id.queryButton);
        final ImageButton languagePickerButton = (ImageButton) layout.findViewById(R.id.languageSelection);
        final CheckBox languageFilterCheckbox = (CheckBox) layout.findViewById(R.id.filterLanguages);
        final RadioGroup rg = (RadioGroup) layout.findViewById(R.id.type);
        // Any filter value other than AUDIO or VIDEO checks the "all" radio button.
        switch (AppPreferences.getSearchEngineTypeFilter()) {
            case AUDIO:
                ((RadioButton)layout.findViewById(R.id.audio)).setChecked(true);
                break;
            case VIDEO:
                ((RadioButton)layout.findViewById(R.id.video)).setChecked(true);
                break;
            default:
                ((RadioButton)layout.findViewById(R.id.all)).setChecked(true);
                break;
        }

        final boolean enabled = AppPreferences.isITunesSearchEngineEnabled();
        iTunesSwitch.setChecked(enabled);
        // The enabled flag is passed as the hide argument, so the language row and the type group
        // are hidden while iTunes search is on and shown while it is off. The listener below does
        // the same on each toggle and saves the new state at once, before any search runs.
        setViewsVisible(enabled, languageLayout, rg);
        iTunesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.setITunesSearchEngineEnabled(isChecked);
                setViewsVisible(isChecked, languageLayout, rg);
            }
        });

        // The language filter checkbox starts checked each time the dialog is created, and its
        // earlier state is not restored.
        languageFilterCheckbox.setChecked(true);
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.search_activity))
                .setIcon(R.drawable.ic_action_search)
                .setView(layout)
                .setNegativeButton(R.string.dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            // Cancel adds nothing beyond the dismissal that AlertDialog buttons
                            // already perform.
                            public void onClick(DialogInterface dialog, int id) {
                                // Nothing to do
                            }
                        })
                .setPositiveButton(R.string.dialog_search,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                searchButton.performClick();
                            }
                        }).create();
        pattern.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // A hardware enter arrives as IME_NULL with a key event, and only its ACTION_DOWN
                // is used, so one press leads to one search. Returning true consumes every editor
                // action, including those that start no search.
                if ((actionId == EditorInfo.IME_NULL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) ||
                        (actionId == EditorInfo.IME_ACTION_DONE && searchButton != null)) {
                    searchButton.performClick();
                }
                return true;
            }
        });

        pattern.requestFocus();
        // Showing the keyboard is best effort: any exception from getWindow or setSoftInputMode is
        // swallowed, and the dialog is still returned.
        try {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } catch (Exception e) {
            // Ignore
        }

        ActivityHelper.setDialogFocusOnShow(getActivity(), dialog, pattern);

        languagePickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityHelper.openLanguageSelection(getFragmentActivity());
            }
        });
        // The query button's listener receives this fragment, every input control and the dialog
        // itself. All three search routes above end in this listener.
        searchButton.setOnClickListener(new SearchDialogClickListener(this, pattern, rg, layout, languageFilterCheckbox, dialog));

        return dialog;
    }

    /**
     * A query needs at least one character, and at least three unless LanguageUtils reports CJK
     * input as active. For example, "ab" fails with normal input but passes with CJK input, and ""
     * always fails.
     */
    protected boolean isValidQuery(String query) {
        return !TextUtils.isEmpty(query) && (query.length() >= 3 || LanguageUtils.isCjkInputActive(getActivity()));
    }
}
