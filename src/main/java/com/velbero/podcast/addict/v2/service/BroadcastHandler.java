/*
 * Fans out one fixed message to the client messengers of a PodcastAddictService. The what, arg1
 * and arg2 to send are set at construction, and any incoming message with what 0 triggers the
 * send. A client whose send throws RemoteException is dropped from the shared client collection.
 */
package com.velbero.podcast.addict.v2.service;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.Iterator;

/**
 * Sends a message to every registered client and drops the unreachable ones.
 */
class BroadcastHandler extends Handler
{
    final PodcastAddictService service;

    private final int what;

    private final int arg1;
    private final int arg2;

    BroadcastHandler(PodcastAddictService paramUpdateFeedService, int paramInt1, int paramInt2, int paramInt3)
    {
        this.service = paramUpdateFeedService;
        this.what = paramInt1;
        this.arg1 = paramInt2;
        this.arg2 = paramInt3;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (msg.what == 0)
        {
            // service.lock is the same lock UpdateFeedHandler holds when it adds or removes
            // messengers, so registration cannot change clients during this loop.
            synchronized (service.lock)
            {
                for (Iterator iterator = service.clients.iterator(); iterator.hasNext();)
                {
                    Messenger listener = (Messenger) iterator.next();

                    try
                    {
                        listener.send(Message.obtain(null, this.what, this.arg1, this.arg2));
                    }
                    catch (RemoteException e)
                    {
                        // Removal goes through the iterator so the loop can continue past the dead
                        // client.
                        iterator.remove();
                    }
                }
            }
        }
    }
}
