/*
 * Builds the dialog used both to create a tag and to rename an existing one. The tag id is read
 * from the arguments; when the application returns no tag for it, the dialog works in create mode
 * with an empty field. The OK button gets a placeholder listener here, and EditTagShowListener
 * replaces it once the dialog is shown. EditTagSaveListener then does the validation and the save,
 * dismissing only on success.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.model.Tag;

/**
 * Dialog used to create or rename a tag
 * 
 */
public class EditTagDialogFragment extends DialogFragment {

    public static EditTagDialogFragment newInstance(long tagId) {
        EditTagDialogFragment frag = new EditTagDialogFragment();
        Bundle args = new Bundle();
        args.putLong("tagId", tagId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        long tagId = getArguments().getLong("tagId");
        // A null result means create mode; EditTagSaveListener checks the same null to choose
        // between inserting and renaming.
        Tag tag = PodcastAddictApplication.getInstance().getTag(tagId);

        // The layout which is used in the AlertDialog
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with no parent because the AlertDialog becomes the view's container through
        // setView.
        View view = inflater.inflate(R.layout.edit_tag_dialog, null);

        EditText nameEditText = (EditText) view.findViewById(R.id.tagEditText);
        if (tag != null) {
            nameEditText.setText(tag.getName());
        }

        // A positive button is needed here for getButton to return one in onShow; its own listener
        // never saves anything.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.category))
                .setIcon(R.drawable.collections_labels)
                .setView(view)
                .setNegativeButton(getActivity().getString(R.string.cancel), new EditTagCancelListener(this))
                .setPositiveButton(getActivity().getString(R.string.ok), new EditTagOkListener(this))
                .create();
        // The real save handler can only be attached after show, because the button does not exist
        // before then.
        dialog.setOnShowListener(new EditTagShowListener(this, nameEditText, tag));
        return dialog;
    }
}
