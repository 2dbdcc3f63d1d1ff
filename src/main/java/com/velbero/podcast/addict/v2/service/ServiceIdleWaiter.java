/*
 * Waits until the service's serviceActive flag turns false or 10 seconds have passed, polling
 * every 20 ms and yielding, and then sends an empty what 0 message to the given handler.
 */
package com.velbero.podcast.addict.v2.service;

import android.os.Handler;

import com.velbero.podcast.addict.v2.util.ThreadHelper;

class ServiceIdleWaiter implements Runnable
{
    final PodcastAddictService service;

    private final Handler callbackHandler;

    ServiceIdleWaiter(PodcastAddictService paramUpdateFeedService, Handler paramHandler)
    {
        this.service = paramUpdateFeedService;
        this.callbackHandler = paramHandler;
    }

    @Override
    public void run()
    {
        ThreadHelper.nameCurrentThread(this);

        long cancelTime = System.currentTimeMillis();

        // The message goes out on every exit, timeout included: with serviceActive stuck at true
        // it arrives about 10 000 ms after the start.
        for (PodcastAddictService updateFeedService = this.service; (updateFeedService != null) &&
                (updateFeedService.serviceActive) && (System.currentTimeMillis() - cancelTime < 10000L); updateFeedService = this.service)
        {
            ThreadHelper.sleep(20L);
            Thread.yield();
        }

        this.callbackHandler.sendEmptyMessage(0);
    }
}
