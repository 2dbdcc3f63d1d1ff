/*
 * Turns a what 0 message carrying two ints, the shape EpisodeDeleteTask posts, into a code 21 call
 * to service.broadcastMessage; other codes are ignored.
 */
package com.velbero.podcast.addict.v2.service;

import android.os.Handler;
import android.os.Message;

class ServiceCallbackHandler extends Handler
{
    final PodcastAddictService service;

    ServiceCallbackHandler(PodcastAddictService paramUpdateFeedService)
    {
        this.service = paramUpdateFeedService;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 0:
                // Both ints pass through unchanged as arg1 and arg2 of the broadcast.
                int cancelId = msg.arg1;
                int cleanupCox = msg.arg2;
                this.service.broadcastMessage(21, cancelId, cleanupCox);
                break;
            default:
                break;
        }
    }
}
