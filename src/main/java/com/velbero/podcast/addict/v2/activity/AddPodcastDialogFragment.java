/*
 * Shows a dialog for adding a podcast by feed URL, with a registration checkbox. The field starts
 * with the defaultUrl argument, then may be overwritten by an http or https URL taken from the
 * clipboard; focus goes to the field only when nothing was pasted. The add button goes to
 * AddPodcastClickListener, cancel dismisses the fragment, and the keyboard's enter or done action
 * clicks add through UrlEditorActionListener.
 */
package com.velbero.podcast.addict.v2.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.fragments.BaseDialogFragment;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;

public class AddPodcastDialogFragment extends BaseDialogFragment {
    /**
     * The URL travels in the arguments bundle, which onCreateDialog reads back, so it is kept when
     * the fragment is recreated.
     */
    public static AddPodcastDialogFragment newInstance(String defaultUrl) {
        AddPodcastDialogFragment dialog = new AddPodcastDialogFragment();
        Bundle args = new Bundle();
        args.putString("defaultUrl", defaultUrl);
        dialog.setArguments(args);
        return dialog;
    }

    @TargetApi(11)
    private boolean pasteUrlFromClipboard(EditText editText) {
        // ClipboardManager with ClipData needs API 11; below that nothing is pasted and false is
        // returned.
        if (Build.VERSION.SDK_INT >= 11) {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService("clipboard");
            String clipUrl = null;
            if (clipboard != null && clipboard.hasPrimaryClip()) {
                ClipData clip = clipboard.getPrimaryClip();
                // Only the first clip item is read, and only for text/plain or text/uri-list
                // clips.
                if (clip != null && clip.getDescription() != null && (clip.getDescription().hasMimeType("text/plain") || clip.getDescription().hasMimeType("text/uri-list"))) {
                    String url = clip.getItemAt(0).coerceToText(getActivity()).toString();
                    if (!TextUtils.isEmpty(url) && (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://"))) {
                        clipUrl = url;
                    }
                }
            }
            // True means the field now holds the pasted URL.
            if (!TextUtils.isEmpty(clipUrl)) {
                editText.setText(clipUrl);
                return true;
            }
        }
        return false;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Null when newInstance was given null; setText then shows an empty field.
        String defaultUrl = getArguments().getString("defaultUrl");
        View form = LayoutInflater.from(getActivity()).inflate(R.layout.new_podcast_feed, null);
        EditText input = (EditText) form.findViewById(R.id.urlEditText);
        input.setText(defaultUrl);
        CheckBox checkBox = (CheckBox) form.findViewById(R.id.registrationCheckBox);
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setIcon(R.drawable.rss_feed_icon).setTitle(R.string.newPodcast).setView(form).setPositiveButton(R.string.dialog_add, new AddPodcastClickListener(this, input, checkBox)).setNegativeButton(R.string.dialog_cancel, new CancelClickListener(this)).create();
        // Focus is requested only when nothing was pasted. viewIntentHandled suppresses pasting
        // for one dialog and is then cleared.
        boolean addFocus = true;
        if (!NewPodcastsActivity.viewIntentHandled) {
            addFocus = !pasteUrlFromClipboard(input);
        } else {
            NewPodcastsActivity.viewIntentHandled = false;
        }
        if (addFocus) {
            ActivityHelper.setDialogFocusOnShow(getActivity(), alertDialog, input);
        }
        input.setOnEditorActionListener(new UrlEditorActionListener(this, alertDialog));
        return alertDialog;
    }
}
