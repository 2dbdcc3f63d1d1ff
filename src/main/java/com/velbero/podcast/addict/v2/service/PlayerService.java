/*
 * Runs playback as an Android service that owns one PlayerTask and pushes player events to a list
 * of Messenger receivers. The fields playerController, unbound and messengers are shared, and
 * reads and writes of them go through lock. Each request arrives through a static handle* bridge
 * and is passed on by its instance method, and it is dropped while the service is unbound or has
 * no controller. onBind and onRebind clear unbound, and onUnbind sets it and then tries
 * shutDownService. onDestroy kills the controller and clears the receivers.
 */
package com.velbero.podcast.addict.v2.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.velbero.podcast.addict.v2.PlaylistType;
import com.velbero.podcast.addict.v2.PlayerState;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.EpisodeHelper;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.service.player.PlayerTask;
import com.velbero.podcast.addict.v2.service.player.ThumbnailDownloadTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PlayerService extends Service {

    /**
     * Receivers of broadcastMessage. It is iterated and pruned under lock, and killTasks empties
     * it.
     */
    final List messengers = new ArrayList();
    /**
     * Created in onCreate and set back to null by killTasks. onStartCommand recreates it if it is
     * null.
     */
    private PlayerTask playerController = null;
    /**
     * Most recent startId. stopSelf(lastStartId) does nothing if a newer start request has arrived
     * since, so a late shutdown cannot cancel a fresh start.
     */
    private int lastStartId = -1;
    private boolean unbound = false;
    final Object lock = new Object();
    /**
     * Its binder is what onBind returns, so bound clients send their requests through
     * PlayerHandler.
     */
    final Messenger messenger = new Messenger(new PlayerHandler(this));

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (lock) {
            playerController = new PlayerTask(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Clears unbound first, so a start command re-enables request handling even when no client
        // is bound.
        cancelShutdown();
        super.onStartCommand(intent, flags, startId);
        Log.d("PlayerService", "starting service: #" + startId);
        lastStartId = startId;
        // Double-checked creation: the unlocked null test skips the lock in the common case, and
        // the test repeated under lock stops two threads from each building a PlayerTask.
        if (playerController == null) {
            synchronized (lock) {
                if (playerController == null) {
                    playerController = new PlayerTask(this);
                }
            }
        }
        // START_STICKY asks the system to restart the service after it is killed. The intent is
        // not read here, so a null redelivery is harmless.
        return START_STICKY;
    }

    public void sendEpisodeState(Episode episode, PlayerState state) {
        // Message type 51 carries the episode id narrowed to int in arg1 and the state ordinal in
        // arg2, so receivers must map the ordinal back through PlayerState.
        broadcastMessage(51, (int) EpisodeHelper.getEpisodeId(episode), state.ordinal());
    }

    public void sendPlaybackState(long episodeId, PlayerState state) {
        broadcastMessage(57, (int) episodeId, state.ordinal());
    }

    /**
     * The only effect is getPlayerStatus(true) with its result discarded. It is skipped when
     * unbound or when no controller exists.
     */
    final void pausePlayback() {
        synchronized (lock) {
            if (!unbound) {
                if (playerController != null) {
                    playerController.getPlayerStatus(true);
                }
            }
        }
    }

    static void handlePlaybackStateRequest(PlayerService service, Messenger replyTo) {
        service.replyPlaybackState(replyTo);
    }

    /**
     * Answers only the requesting Messenger with type 80, not the broadcast list. arg1 is the
     * current episode id narrowed to int, and arg2 is the status ordinal.
     */
    void replyPlaybackState(Messenger replyTo) {
        synchronized (lock) {
            if (!unbound) {
                if (playerController != null) {
                    PlayerState playerStatus = playerController.getPlayerStatus(false);
                    sendMessage(replyTo, 80, (int) playerController.getCurrentEpisodeId(), playerStatus.ordinal());
                }
            }
        }
    }

    static void handleMapUpdates(PlayerService service, Map episodeMap, boolean updateFileSystem) {
        service.applyMapUpdates(episodeMap, updateFileSystem);
    }

    /**
     * Same guard as the other apply* methods. The map goes to playerController.enqueue along with
     * the file-system flag.
     */
    void applyMapUpdates(Map episodeMap, boolean updateFileSystem) {
        synchronized (lock) {
            if (!unbound) {
                if (playerController != null) {
                    playerController.enqueue(episodeMap, updateFileSystem);
                }
            }
        }
    }

    static void handleListUpdates(PlayerService service, List episodesList, boolean updateFileSystem) {
        service.applyListUpdates(episodesList, updateFileSystem);
    }

    /**
     * The list goes to playerController.dequeue under the same lock and unbound guard.
     */
    void applyListUpdates(List episodesList, boolean updateFileSystem) {
        synchronized (lock) {
            if (!unbound) {
                if (playerController != null) {
                    playerController.dequeue(episodesList, updateFileSystem);
                }
            }
        }
    }

    static void handleEpisodeIdUpdate(PlayerService service, long episodeId, boolean updateFileSystem) {
        service.applyEpisodeIdUpdate(episodeId, updateFileSystem);
    }

    void applyEpisodeIdUpdate(long episodeId, boolean updateFileSystem) {
        synchronized (lock) {
            if (!unbound) {
                if (playerController != null) {
                    playerController.toggleMode(episodeId, updateFileSystem);
                }
            }
        }
    }

    static void handlePlayerEvent(PlayerService service, PlaylistType playlist) {
        service.applyPlayerEvent(playlist);
    }

    void applyPlayerEvent(PlaylistType playlist) {
        synchronized (lock) {
            if (!unbound) {
                if (playerController != null) {
                    playerController.clearPlayList(playlist);
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        synchronized (lock) {
            unbound = false;
        }
        return messenger.getBinder();
    }

    @Override
    public void onRebind(Intent intent) {
        synchronized (lock) {
            unbound = false;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        synchronized (lock) {
            unbound = true;
        }
        shutDownService();
        return true;
    }

    private void cancelShutdown() {
        Log.d("PlayerService", "cancelShutdown()");
        synchronized (lock) {
            unbound = false;
        }
    }

    private void killTasks() {
        Log.d("PlayerService", "killTasks()");
        synchronized (lock) {
            if (playerController != null) {
                playerController.kill();
                playerController = null;
            }
            messengers.clear();
        }
    }

    /**
     * Stops only if the media-button high-priority preference is off, the service is unbound, and
     * the controller is either null or idle without an episode. The decision is made under lock,
     * and stopSelf is called after the lock is released.
     */
    public void shutDownService() {
        boolean shouldBeStopped = false;
        Log.d("PlayerService", "shutDownService()");
        if (!AppPreferences.isMediaButtonHighPriority()) {
            synchronized (lock) {
                if (unbound) {
                    if (playerController == null || (playerController != null && playerController.isIdleWithoutEpisode())) {
                        shouldBeStopped = true;
                    }
                }
            }
            Log.d("PlayerService", "shutDownService(" + unbound + ", " + shouldBeStopped + ")");
            if (shouldBeStopped) {
                Log.d("PlayerService", "stopping service: #" + lastStartId);
                stopSelf(lastStartId);
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.d("PlayerService", "onDestroy()");
        killTasks();
        PodcastAddictApplication.getInstance().setCastStopRequested(false);
        super.onDestroy();
    }

    /**
     * A new Message is obtained for each send because a sent Message belongs to the target's
     * queue. A receiver whose send throws RemoteException is removed through the iterator, which
     * is safe during iteration.
     */
    private void broadcastMessage(int type, int arg1, int arg2) {
        synchronized (lock) {
            Iterator iterator = messengers.iterator();
            while (iterator.hasNext()) {
                Messenger messenger = (Messenger) iterator.next();
                try {
                    messenger.send(Message.obtain(null, type, arg1, arg2));
                } catch (RemoteException e) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * A null replyTo is skipped, and a failed send is ignored without retry.
     */
    private void sendMessage(Messenger replyTo, int type, int arg1, int arg2) {
        if (replyTo != null) {
            try {
                replyTo.send(Message.obtain(null, type, arg1, arg2));
            } catch (RemoteException e) {
                // Nothing to do here
            }
        }
    }

    public void loadEpisodeInBackground(long episodeId) {
        ActivityHelper.executeTaskWithId(new ThumbnailDownloadTask(this), Long.valueOf(episodeId));
    }

    public void sendEpisodeUpdate(Episode episode) {
        // Type 71 carries the episode key in arg1 and the cover id in arg2, both narrowed to int.
        broadcastMessage(71, (int) episode.getKey(), (int) episode.getCoverId());
    }

    public void notifyQueueCleared() {
        broadcastMessage(73, 0, 0);
    }

    public void sendRepeatMode(boolean toggleValue) {
        // Type 72 encodes the flag as arg1, 1 for true and 0 for false.
        broadcastMessage(72, toggleValue ? 1 : 0, 0);
    }
}
