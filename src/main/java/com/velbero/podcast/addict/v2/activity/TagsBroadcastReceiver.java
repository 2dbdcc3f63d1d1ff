/*
 * Keeps the tags activity's list in sync with tag broadcasts. A deletion with a list of ids
 * removes those tags in place, and a deletion without a list, or any update, reloads all tags.
 * Other actions are ignored.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velbero.podcast.addict.v2.SpinnerEntry;

import java.util.List;

class TagsBroadcastReceiver
        extends BroadcastReceiver {

    final TagsActivity activity;


    TagsBroadcastReceiver(TagsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ((intent != null) && (intent.getAction() != null)) {
            String action = intent.getAction();
            if ("com.bambuna.podcastaddict.service.PodcastAddictService.TAG_DELETION_INTENT".equals(action)) {
                // Every element of the extra must be a Long, because each one is cast that way
                // when compared.
                List<?> tagsList = (List<?>) intent.getSerializableExtra("tagIds");
                if (tagsList != null) {
                    // For example, with tags 1, 2 and 3 and deleted ids 2 and 5, tag 2 is removed,
                    // id 5 matches nothing, and tags 1 and 3 remain.
                    for (Object tagId : tagsList) {
                        for (SpinnerEntry tmp : (List<SpinnerEntry>) activity.tags) {
                            if (tmp.getId() == ((Long) tagId).longValue()) {
                                activity.tags.remove(tmp);
                                // Stopping right after the removal keeps the enhanced for loop
                                // from iterating a list it has just changed, which would throw
                                // ConcurrentModificationException.
                                break;
                            }
                        }
                    }
                    activity.tagAdapter.notifyDataSetChanged();
                } else {
                    // With no id list, there is no way to tell which tags went away, so the whole
                    // list is reloaded.
                    activity.refreshTags();
                }
            } else if ("com.bambuna.podcastaddict.service.PodcastAddictService.TAG_UPDATE_INTENT".equals(action)) {
                activity.refreshTags();
            }
        }
    }
}
