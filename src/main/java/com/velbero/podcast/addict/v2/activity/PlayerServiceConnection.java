/*
 * Tracks the binding to the player service, storing a Messenger for it on the activity under the
 * activity's player-service lock.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

class PlayerServiceConnection
        implements ServiceConnection {

    final AbstractWorkerActivity activity;


    PlayerServiceConnection(AbstractWorkerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Creating the messenger and registering with the service both happen while the lock is
        // held, so no other code holding that lock can see the messenger before registration has
        // run.
        synchronized (activity.playerServiceLock) {
            activity.playerServiceMessenger = new Messenger(service);
            activity.registerPlayerService();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        synchronized (activity.playerServiceLock) {
            // The messenger is cleared under the same lock when the service goes away.
            activity.playerServiceMessenger = null;
        }
    }
}
