/*
 * Validates and saves the name typed into the tag dialog; its click handler is attached to the
 * positive button so invalid input keeps the dialog open. An empty name or one already used by
 * another tag shows a toast. An unchanged name just closes the dialog. Otherwise it creates the
 * tag or renames the existing one, broadcasts a tag update and dismisses.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.EventBroadcaster;
import com.velbero.podcast.addict.v2.helpers.PodcastRenamer;
import com.velbero.podcast.addict.v2.model.Tag;

import java.util.Iterator;

/**
 * Save the edit tag
 *
 */
class EditTagSaveListener implements View.OnClickListener {
    final EditTagShowListener parentListener;
    private final EditText nameEditText;
    private final Tag tag;

    EditTagSaveListener(EditTagShowListener showListener, EditText nameEditText, Tag tag) {
        this.parentListener = showListener;
        this.nameEditText = nameEditText;
        this.tag = tag;
    }

    @Override
    public void onClick(View view) {
        String newTagName = nameEditText.getText().toString();
        // An empty name shows a toast and leaves the dialog open for correction.
        if (TextUtils.isEmpty(newTagName)) {
            ActivityHelper.showToast(parentListener.dialog.getActivity(), parentListener.dialog.getActivity().getString(R.string.noEmptyTag));
        } else {
            // For example, renaming tag "News" to "News" skips the database and just dismisses,
            // while "news" is treated as new because the comparison is case sensitive.
            if (tag == null || !newTagName.equals(tag.getName())) {
                Iterator<Tag> tags = PodcastAddictApplication.getInstance().getDatabase().getAllTags().iterator();
                boolean nameExists = false;
                while (tags.hasNext()) {
                    // Compares exactly against every stored tag name, stopping at the first match.
                    if (tags.next().getName().equals(newTagName)) {
                        nameExists = true;
                        break;
                    }
                }
                if (nameExists) {
                    ActivityHelper.showToast(parentListener.dialog.getActivity(), parentListener.dialog.getActivity().getString(R.string.duplicatedTag));
                } else {
                    if (tag == null) {
                        // Create mode: inserts the name as a new tag; the returned id is not used
                        // here.
                        PodcastAddictApplication.getInstance().getDatabase().getOrInsertTagId(newTagName);
                    } else {
                        // Rename mode is keyed by the existing tag's key.
                        PodcastRenamer.renamePodcast(tag.getKey(), newTagName);
                    }
                    // Listeners are notified before dismissing, while getActivity still returns
                    // the host.
                    EventBroadcaster.tagUpdate(parentListener.dialog.getActivity());
                    parentListener.dialog.dismiss();
                }
            } else {
                parentListener.dialog.dismiss();
            }
        }
    }
}
