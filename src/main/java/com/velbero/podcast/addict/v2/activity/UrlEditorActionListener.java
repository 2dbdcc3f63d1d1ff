/*
 * Makes the keyboard's enter key or done action in the URL field click the dialog's positive add
 * button.
 */
package com.velbero.podcast.addict.v2.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.TextView;

class UrlEditorActionListener implements TextView.OnEditorActionListener {
    final AddPodcastDialogFragment fragment;
    private final Dialog dialog;

    UrlEditorActionListener(AddPodcastDialogFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
        // Enter key pressed or IME "done" action: trigger the positive button
        if ((actionId == 0 && keyEvent.getAction() == 0) || actionId == 6) {
            ((AlertDialog) this.dialog).getButton(-1).performClick();
        }
        // True for every action, so the field consumes them all, including ones that trigger no
        // click.
        return true;
    }
}
