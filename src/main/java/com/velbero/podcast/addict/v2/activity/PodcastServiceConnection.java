/*
 * Tracks the binding to the podcast service, storing a Messenger for it on the activity under the
 * activity's podcast-service lock.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

class PodcastServiceConnection
        implements ServiceConnection {

    final AbstractWorkerActivity activity;


    PodcastServiceConnection(AbstractWorkerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        synchronized (activity.podcastServiceLock) {
            // The messenger is set and the service is registered within one locked block, so code
            // holding that lock sees both steps or neither.
            activity.podcastServiceMessenger = new Messenger(service);
            activity.registerPodcastService();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        synchronized (activity.podcastServiceLock) {
            // The messenger is cleared under the same lock once the service disconnects.
            activity.podcastServiceMessenger = null;
        }
    }
}
