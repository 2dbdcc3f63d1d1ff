package com.velbero.podcast.addict.v2.service;

import android.os.IBinder;
import android.os.RemoteException;

import com.aocate.presto.service.IPlayMedia_0_8;

/**
 * Binder handed to the clients of SoundService. Each client session gets its own AudioPlayer,
 * released when the service stops or when the client's process dies.
 */
class SoundBinder extends IPlayMedia_0_8.Stub {

    final SoundService service;

    SoundBinder(SoundService service) {
        this.service = service;
    }

    /**
     * Opens a player for the client whose binder is given.
     *
     * @return the player id, or -1 when the client has already died
     */
    int startSession(IBinder caller) {
        int id;
        synchronized (service) {
            id = SoundService.playerCount++;
            service.players.put(id, new AudioPlayer(service));
        }
        try {
            caller.linkToDeath(new CallerDeathRecipient(this, id), 0);
        } catch (RemoteException e) {
            service.releasePlayer(id);
            id = -1;
        }
        return id;
    }
}
