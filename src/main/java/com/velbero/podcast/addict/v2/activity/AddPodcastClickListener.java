package com.velbero.podcast.addict.v2.activity;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import com.velbero.podcast.addict.v2.activity.task.AddNewPodcastFeedsTask;

import java.util.Collections;

class AddPodcastClickListener implements DialogInterface.OnClickListener {
    final AddPodcastDialogFragment fragment;
    private final CheckBox registrationCheckBox;
    private final EditText urlEditText;

    AddPodcastClickListener(AddPodcastDialogFragment fragment, EditText urlEditText, CheckBox registrationCheckBox) {
        this.fragment = fragment;
        this.urlEditText = urlEditText;
        this.registrationCheckBox = registrationCheckBox;
    }

    /**
     * Records the typed URL as feedUrl while the host is attached, then submits that single URL
     * as typed. The registration checkbox state is passed as the second task argument.
     */
    public void onClick(DialogInterface dialogInterface, int i) {
        String url = this.urlEditText.getText().toString();
        NewPodcastsActivity activity = (NewPodcastsActivity) this.fragment.getFragmentActivity();
        if (activity != null) {
            activity.feedUrl = url;
        }
        ((AbstractWorkerActivity) this.fragment.getFragmentActivity()).showConfirmDialog(new AddNewPodcastFeedsTask(Collections.singleton(url), this.registrationCheckBox.isChecked(), true, false, null), null, null, null, false);
    }
}
