/*
 * A bound service that hands clients a SoundBinder as its IPlayMedia_0_8 stub. AudioPlayer objects
 * live in a SparseArray keyed by int id, and releasing an id releases and removes its player.
 */
package com.velbero.podcast.addict.v2.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.SparseArray;

import com.aocate.presto.service.IPlayMedia_0_8;

public class SoundService extends Service
{
    static int playerCount = 0;
    SparseArray players;

    private final IPlayMedia_0_8.Stub binder = new SoundBinder(this);

    @Override
    public void onCreate(){
        super.onCreate();
        players = new SparseArray();
    }

    @Override
    public void onDestroy(){
        // Visits ids 0 to playerCount - 1; releasePlayer's null check skips ids that are absent.
        for (int i = 0; i < playerCount; i++) {
            releasePlayer(i);
        }
    }

    @Override
    public IBinder onBind(Intent intent){
        return binder;
    }

    final void stopPlayerById(long id){
        releasePlayer((int) id);
    }

    final void releasePlayer(int id){
        AudioPlayer audioPlayer = (AudioPlayer) players.get(id);
        if (audioPlayer!=null) {
            audioPlayer.release();
            players.delete(id);
        }
    }
}
