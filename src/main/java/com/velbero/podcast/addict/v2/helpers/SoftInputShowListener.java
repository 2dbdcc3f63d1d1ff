package com.velbero.podcast.addict.v2.helpers;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Listener used to bring up the keyboard for the given text view when a dialog is shown
 */
class SoftInputShowListener implements DialogInterface.OnShowListener {
    private final Context context;
    private final TextView textView;

    SoftInputShowListener(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Any failure, including a missing input method service, is swallowed so that showing the
        // dialog is never interrupted.
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may decline.
            inputMethodManager.showSoftInput(textView, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
            // Do nothing
        }
    }
}
