package com.velbero.podcast.addict.v2.helpers;

import android.content.Context;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.util.ThreadHelper;

class UnreadBadgeTask implements Runnable {

    private final Context context;

    UnreadBadgeTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        ThreadHelper.nameCurrentThread(this);

        long count = PodcastAddictApplication.getInstance().getDatabase().countEpisodesWhere(true, PodcastDatabase.SUBSCRIBED_PODCAST_FILTER);
        UnreadBadgeHelper.setBadgeCount(context, count);
    }
}
