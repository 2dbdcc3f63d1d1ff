/*
 * Polls service.serviceActive every 20 ms, with a yield, until it becomes false, the service
 * reference is null or 10 000 ms have passed since the start, then signals doneHandler with an
 * empty what 0 message.
 */
package com.velbero.podcast.addict.v2.service;

import android.os.Handler;

import com.velbero.podcast.addict.v2.util.ThreadHelper;

class ServiceReadyWaiter implements Runnable
{
    final PodcastAddictService service;

    private final Handler doneHandler;

    ServiceReadyWaiter(PodcastAddictService paramUpdateFeedService, Handler paramHandler)
    {
        this.service = paramUpdateFeedService;
        this.doneHandler = paramHandler;
    }

    @Override
    public void run()
    {
        ThreadHelper.nameCurrentThread(this);

        long serviceStartTime = System.currentTimeMillis();

        // this.service is final, so each re-read gives the same object; only a null passed to the
        // constructor ends the loop through the null test.
        for (PodcastAddictService service = this.service; (service != null) &&
                (service.serviceActive) && (System.currentTimeMillis() - serviceStartTime < 10000L); service = this.service)
        {
            ThreadHelper.sleep(20L);
            Thread.yield();
        }

        // The message is sent whether the flag cleared or the time ran out.
        this.doneHandler.sendEmptyMessage(0);
    }
}
