/*
 * Sends one fixed message, whose what, arg1 and arg2 are set at construction, to a single
 * messenger when a what 0 message arrives, and holds service.lock during the send.
 */
package com.velbero.podcast.addict.v2.service;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Sends one message back to the given messenger.
 */
class ReplyHandler extends Handler
{
    final PodcastAddictService service;

    private final Messenger replyMessenger;

    private final int what;
    private final int arg1;
    private final int arg2;

    ReplyHandler(PodcastAddictService paramUpdateFeedService, Messenger paramMessenger, int paramInt1, int paramInt2, int paramInt3)
    {
        this.service = paramUpdateFeedService;
        this.replyMessenger = paramMessenger;
        this.what = paramInt1;
        this.arg1 = paramInt2;
        this.arg2 = paramInt3;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (msg.what == 0)
        {
            synchronized (this.service.lock)
            {
                // A RemoteException is swallowed, and unlike in BroadcastHandler the unreachable
                // messenger is not removed from clients.
                try
                {
                    this.replyMessenger.send(Message.obtain(null, this.what, this.arg1, this.arg2));
                }
                catch (RemoteException e)
                {
                }
            }
        }
    }
}
