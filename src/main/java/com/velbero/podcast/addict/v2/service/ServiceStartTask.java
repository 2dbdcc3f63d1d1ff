/*
 * Names the thread it runs on through ThreadHelper and then calls the service's stopIfIdle,
 * nothing more.
 */
package com.velbero.podcast.addict.v2.service;

import com.velbero.podcast.addict.v2.util.ThreadHelper;

class ServiceStartTask implements Runnable
{
    final PodcastAddictService service;

    ServiceStartTask(PodcastAddictService paramUpdateFeedService)
    {
        this.service = paramUpdateFeedService;
    }

    @Override
    public void run()
    {
        ThreadHelper.nameCurrentThread(this);

        this.service.stopIfIdle();
    }
}
