package com.velbero.podcast.addict.v2.activity;

import android.text.TextUtils;
import android.view.View;

import com.velbero.podcast.addict.v2.helpers.EventBroadcaster;

import java.util.ArrayList;
import java.util.List;

/**
 * Saves the tag rows currently in the layout for the podcast, broadcasts a tag update, then leaves
 * the screen.
 */
class TagsSaveClickListener implements View.OnClickListener {
    final PodcastTagsActivity activity;

    TagsSaveClickListener(PodcastTagsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int nbTags = activity.tagContainer.getChildCount();
        // With no rows at all the podcast's tags are deleted. If rows exist but are all blank, an
        // empty list goes to setPodcastTags instead.
        if (nbTags != 0) {
            List<String> tags = new ArrayList<>();
            for (int i = 0; i < nbTags; i++) {
                View tagView = activity.tagContainer.getChildAt(i);
                // Every row view must carry a TagRowHolder as its tag, or this cast fails.
                TagRowHolder holder = (TagRowHolder) tagView.getTag();
                String tag = holder.tagInput.getText().toString();
                if (!TextUtils.isEmpty(tag)) {
                    tags.add(tag);
                }
            }
            activity.dataManager.setPodcastTags(activity.podcastTag.getKey(), tags);
        } else {
            activity.dataManager.deleteTagRelationsOfPodcast(activity.podcastTag.getKey());
        }
        // Refresh tag list
        EventBroadcaster.tagUpdate(activity);
        activity.onBackPressed();
    }
}
