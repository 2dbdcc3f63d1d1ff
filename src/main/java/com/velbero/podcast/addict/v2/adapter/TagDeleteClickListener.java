/*
 * Handles a row's delete button. A tag whose count is above zero first gets a confirmation dialog
 * naming the tag and its count; a tag with count zero or less is deleted at once. Yes runs
 * DeleteConfirmListener, which performs the deletion, and No runs DeleteCancelListener, which does
 * nothing.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.app.AlertDialog;
import android.view.View;

import com.velbero.podcast.addict.v2.R;

class TagDeleteClickListener implements View.OnClickListener {
    final TagAdapter adapter;
    private final TagViewHolder viewHolder;

    TagDeleteClickListener(TagAdapter adapter, TagViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View v) {
        if (viewHolder.tag.getCount() > 0) {
            new AlertDialog.Builder(adapter.context).setTitle(adapter.context.getString(R.string.confirmCategoryDeletion))
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setMessage(adapter.context.getString(R.string.confirmCategoryDeletionMessage, viewHolder.tagName, viewHolder.tag.getCount()))
                    .setPositiveButton(adapter.context.getString(R.string.yes), new DeleteConfirmListener(this, viewHolder))
                    .setNegativeButton(adapter.context.getString(R.string.no), new DeleteCancelListener(this)).create().show();
        } else {
            adapter.deleteTag(viewHolder);
        }
    }
}
