/*
 * Opens the clicked trash episode inside an episode list built from all trash item ids. It loads
 * the ids from the database, finds the index of the holder's episode, and starts the intent that
 * createEpisodeListIntent returns for that index. Nothing happens when the episode is not found or
 * the intent is null; any exception goes to CrashReporter.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.content.Intent;
import android.view.View;

import com.crash.reporting.CrashReporter;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;

import java.util.List;

class TrashItemClickListener implements View.OnClickListener {
    final TrashAdapter adapter;
    private final TrashViewHolder holder;

    TrashItemClickListener(TrashAdapter adapter, TrashViewHolder holderView) {
        this.adapter = adapter;
        holder = holderView;
    }

    @Override
    public void onClick(View v) {
        try {
            List<Long> ids = PodcastAddictApplication.getInstance().getDatabase().getTrashItemIds();
            long episodeId = holder.episode == null ? -1 : holder.episode.getKey();
            int position = -1;
            for (int i = 0; i < ids.size(); i++) {
                // The Long from the list is unboxed here, so ids are compared by value, not by
                // reference.
                if (ids.get(i) == episodeId) {
                    position = i;
                    break;
                }
            }
            if (position != -1) {
                Intent intent = ActivityHelper.createEpisodeListIntent(adapter.context, ids, position);
                if (intent != null) {
                    adapter.activity.startActivity(intent);
                }
            }
        } catch (Exception e) {
            CrashReporter.report(e);
        }
    }
}
