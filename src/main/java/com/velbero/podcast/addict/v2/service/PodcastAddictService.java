/*
 * Runs a service that coordinates background feed updates, comment checks and episode downloads.
 * Each job is held in its own task field: updateTask, connectionTask and downloadTask, the last
 * created in onCreate. Start intents choose a job from their extras, and the tasks report back
 * through onUpdateFinished, onConnectionChecked and onDownloadCompleted. Those callbacks update
 * the database, show a toast only when clients is non-empty, and broadcast a message type on a
 * separate low-priority thread. stopIfIdle stops the service once it is unbound, feed auto-update
 * is off, no update task exists, and the downloader's getLargeIcon() is false.
 */
package com.velbero.podcast.addict.v2.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import com.velbero.podcast.addict.v2.DownloadStatus;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.UpdateStatus;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.CleanupHelper;
import com.velbero.podcast.addict.v2.helpers.EpisodeHelper;
import com.velbero.podcast.addict.v2.helpers.EventBroadcaster;
import com.velbero.podcast.addict.v2.service.player.CommentsNotificationTask;
import com.velbero.podcast.addict.v2.service.player.DownloaderTask;
import com.velbero.podcast.addict.v2.service.player.PodcastUpdateTask;
import com.velbero.podcast.addict.v2.util.NetworkUtils;
import com.velbero.podcast.addict.v2.util.ThreadHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PodcastAddictService extends Service {

    /**
     * stopSelf() itself passes -1, so stopSelf(initialStartId) stops the service regardless of any
     * start requests still pending.
     */
    private final int initialStartId = -1;

    /**
     * Set when an update could not start or reach real feeds for lack of network. A later start
     * with resumeFailedConnection clears it and retries the update.
     */
    private boolean connectionFailed = false;
    private boolean manualUpdate = false;
    /**
     * Starts true, so a service that was only started, never bound, can still be stopped by
     * stopIfIdle.
     */
    private boolean unbound = true;
    boolean serviceActive = false;
    final Object lock = new Object();
    /**
     * Non-empty while clients are registered. Toast methods read it under lock and show nothing
     * when it is empty.
     */
    final List clients = new ArrayList();
    /**
     * Volatile so a write by one thread is visible to others. cancelUpdate and onUpdateFinished
     * set it.
     */
    volatile boolean cancelled = false;
    final Handler handler = new ServiceCallbackHandler(this);
    /**
     * Its binder is returned by onBind, so client requests arrive through UpdateFeedHandler.
     */
    final Messenger messenger = new Messenger(new UpdateFeedHandler(this));
    // Background tasks
    private PodcastUpdateTask updateTask = null;
    private CommentsNotificationTask connectionTask = null;
    private DownloaderTask downloadTask = null;

    /**
     * Handler() binds to the Looper of the constructing thread. cancelPendingStop removes
     * stopRunnable from this handler.
     */
    private final Handler uiHandler = new Handler();
    private final Runnable stopRunnable = new ServiceStartTask(this);

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Only logs; removing the app's task does not stop the service here.
        Log.e("PodcastAddictService", "onTaskRemoved()");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The downloader is started once per service instance with id -1 and lives until
        // releaseTasks stops it.
        downloadTask = new DownloaderTask(this);
        ActivityHelper.executeTaskWithId(downloadTask, Long.valueOf(-1L));

        try {
            PodcastAddictApplication application = PodcastAddictApplication.getInstance();
            PodcastDatabase database = application.getDatabase();
            // Episodes still marked DOWNLOAD_IN_PROGRESS at creation are passed to removeEpisodes,
            // which hands each id back to the downloader. Any exception is swallowed so creation
            // still completes.
            List downloadInProgressEpisodes = database.getEpisodeIdsByDownloadStatus(DownloadStatus.DOWNLOAD_IN_PROGRESS);
            removeEpisodes(downloadInProgressEpisodes);
        } catch (Exception e) {
            // Ignored
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Drops any stopRunnable still queued on uiHandler before the start is handled.
        cancelPendingStop();
        super.onStartCommand(intent, flags, startId);
        Log.e("PodcastAddictService", "starting service: #" + startId);
        PodcastAddictApplication application = PodcastAddictApplication.getInstance();
        // Extras are read only while no restore is in progress.
        if (!application.isRestoreInProgress()) {
            Bundle extras = null;
            if (intent != null && intent.getExtras() != null) {
                extras = intent.getExtras();
            }
            if (extras != null) {
                // Example: isAutoUpdate true starts an update. startupUpdate true starts one only
                // when refresh-on-startup is enabled.
                boolean autoUpdate = extras.getBoolean("isAutoUpdate") || (AppPreferences.isRefreshOnStartupEnabled() && extras.getBoolean("startupUpdate"));
                boolean cleanTrash = extras.getBoolean("cleanTrash");
                boolean resumeFailedConnection = extras.getBoolean("resumeFailedConnection");
                // The flags are exclusive in this order, so cleanTrash is ignored when autoUpdate
                // is true.
                if (autoUpdate) {
                    PodcastDatabase database = application.getDatabase();
                    // Every podcast is marked TO_BE_UPDATED before the update starts, so the
                    // update task finds them all pending.
                    database.updateAllPodcastsUpdateStatus(UpdateStatus.TO_BE_UPDATED);
                    startUpdate(true, true);
                } else if (cleanTrash) {
                    CleanupHelper.emptyTrash(this, true);
                } else if (resumeFailedConnection) {
                    // Clients get type 60 first. The update is retried only if an earlier one
                    // failed for lack of network, and downloads are resumed in either case.
                    notifyConnectionResume();
                    if (connectionFailed) {
                        connectionFailed = false;
                        startUpdate(true, false);
                    }
                    retryDownloads();
                }
            }

            if (AppPreferences.isMediaButtonHighPriority()) {
                // Called for its effect; the returned player service is unused.
                application.getPlayerService();
            }

            application.setCastEnabled(true);
        }
        // Runs on every start, so a command that starts nothing long-running can stop the service
        // right away.
        stopIfIdle();

        return START_STICKY;
    }

    private void notifyConnectionResume() {
        broadcastMessage(60, 0, 0);
    }

    @Override
    public IBinder onBind(Intent intent) {
        unbound = false;
        return messenger.getBinder();
    }

    @Override
    public void onRebind(Intent intent) {
        unbound = false;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        unbound = true;
        stopIfIdle();
        return true; // Prefer onRebind().
    }

    private void cancelPendingStop() {
        uiHandler.removeCallbacks(stopRunnable);
    }

    public void stopIfIdle() {
        // updateTask must be null and the downloader's getLargeIcon() false. A running update or
        // download therefore keeps the service alive even after unbinding.
        if (unbound && !AppPreferences.isFeedAutoUpdateEnabled() && updateTask == null && (downloadTask == null || !downloadTask.getLargeIcon())) {
            Log.e("PodcastAddictService", "stopping service: #" + initialStartId);
            stopSelf(initialStartId);
        }
    }

    /**
     * A call is ignored when an update task already exists; with revealError, bound clients are
     * only told an update is in progress. Otherwise a normal task is created when the network is
     * allowed. Offline, a task with the true flag is created only if virtual podcasts need
     * updating.
     */
    public void startUpdate(boolean sendState, boolean revealError) {
        if (updateTask == null) {
            if (NetworkUtils.isNetworkAllowed(this, 1)) {
                updateTask = new PodcastUpdateTask(PodcastAddictService.this, false);
            } else {
                PodcastDatabase database = PodcastAddictApplication.getInstance().getDatabase();
                boolean hasVirtualPodcastsToUpdate = database.hasPodcastsToUpdateVirtual();
                if (hasVirtualPodcastsToUpdate) {
                    updateTask = new PodcastUpdateTask(PodcastAddictService.this, true);
                    boolean hasRealPodcastsToUpdate = database.hasPodcastsToUpdateReal();
                    // There are real podcasts but no connection
                    if (hasRealPodcastsToUpdate) {
                        // Only the offline path reaches this. Virtual podcasts still update, but
                        // real ones need the network, so the failure is recorded and announced.
                        setConnectionFailed(true);
                    }
                }
            }

            if (updateTask != null) {
                if (sendState) {
                    // A null replyTo makes replyUpdateState broadcast type 8 to all clients rather
                    // than answer one.
                    replyUpdateState(null);
                }

                ActivityHelper.executeTaskWithId(updateTask, Long.valueOf(-1L));

            } else {
                // No task could be created: the error toast is optional, but connectionFailed and
                // the failure event are always set, so a later resume retries.
                if (revealError) {
                    ActivityHelper.showToast(PodcastAddictService.this, NetworkUtils.getNetworkErrorMessage(this, 1));
                }
                connectionFailed = true;
                EventBroadcaster.updateFailure(PodcastAddictService.this);
            }
        } else if (revealError) {
            synchronized (lock) {
                if (!clients.isEmpty()) {
                    ActivityHelper.showToast(PodcastAddictService.this, getString(R.string.updateAlreadyInProgress));
                }
            }
        }
    }

    /**
     * Each entry must be a Long or the cast throws ClassCastException. After the startDownloads
     * event, every id is handed to downloadTask.enqueueDownload through cancelDownload.
     */
    public void removeEpisodes(List episodeIdsToDelete) {
        if ((episodeIdsToDelete != null) && (!episodeIdsToDelete.isEmpty())) {
            EventBroadcaster.startDownloads(this, episodeIdsToDelete);
            for (Object object : episodeIdsToDelete) {
                long episodeId = (Long) object;
                cancelDownload(episodeId);
            }
        }
    }

    final void pauseDownloads() {
        if (downloadTask != null) {
            downloadTask.requestProgressUpdate();
        }
    }

    static boolean deleteDownloadsTask(PodcastAddictService instance, List episodeIdsToDelete) {
        return instance.deleteDownloads(episodeIdsToDelete);
    }

    /**
     * The downloader cancels the ids, which are dropped from the small episode cache and marked
     * NOT_DOWNLOADED in the database. Type 13 is then broadcast, and the downloader's own result
     * is returned.
     */
    boolean deleteDownloads(List episodeIdsToDelete) {
        boolean result = downloadTask.cancelDownloads(episodeIdsToDelete);
        EpisodeHelper.removeFromSmallCache(episodeIdsToDelete);
        PodcastAddictApplication application = PodcastAddictApplication.getInstance();
        PodcastDatabase database = application.getDatabase();
        database.updateDownloadStatus(episodeIdsToDelete, DownloadStatus.NOT_DOWNLOADED);
        broadcastMessage(13, 0, 0);
        return result;
    }

    private void cancelDownload(long episodeId) {
        downloadTask.enqueueDownload(episodeId);
    }

    private void retryDownloads() {
        downloadTask.resumeConnection();
    }

    /**
     * Only one comment check runs at a time. Without an allowed network nothing is started and a
     * connection-failure toast is shown.
     */
    final void startConnectionCheck(List podcastIds) {
        if (connectionTask == null) {
            if (NetworkUtils.isNetworkAllowed(this, 1)) {
                connectionTask = new CommentsNotificationTask(PodcastAddictService.this, podcastIds);
                ActivityHelper.executeTaskWithId(connectionTask, Long.valueOf(-1L));
            } else {
                ActivityHelper.showToast(PodcastAddictService.this, getString(R.string.connection_failure));
            }
        } else {
            synchronized (lock) {
                if (!clients.isEmpty()) {
                    ActivityHelper.showToast(PodcastAddictService.this, getString(R.string.updateAlreadyInProgress));
                }
            }
        }
    }

    public void notifyUpdateInProgress() {
        broadcastMessage(5, 1, 0);
    }

    /**
     * Returns true when an update task exists, after calling its getLargeIcon(). With no task it
     * sets cancelled, runs onUpdateFinished(0, false), which broadcasts type 4 with 0 and tries to
     * stop, and returns false.
     */
    final boolean cancelUpdate() {
        boolean updateCancelled = true;
        if (updateTask != null) {
            updateTask.getLargeIcon();
        } else {
            cancelled = true;
            onUpdateFinished(0, false);
            updateCancelled = false;
        }
        return updateCancelled;
    }

    /**
     * Example: cancelled with newEpisodesCount 3 builds the cancelled text, a newline, then the
     * database's count of new episodes in subscribed podcasts. That count, not the argument, is
     * shown. updateTask is cleared before stopIfIdle so the service can stop.
     */
    public void onUpdateFinished(long newEpisodesCount, boolean cancelled) {
        StringBuilder sb = new StringBuilder();
        if (cancelled) {
            sb.append(getString(R.string.updateCancelled));
            if (newEpisodesCount > 0) {
                sb.append("\n");
            }
            // A cancelled run clears connectionFailed, so a later resume does not retry it, and
            // marks every podcast done so none stays pending.
            connectionFailed = false;
            PodcastAddictApplication application = PodcastAddictApplication.getInstance();
            PodcastDatabase database = application.getDatabase();
            database.markAllPodcastsDone();
            this.cancelled = true;
        }
        updateTask = null;
        if (newEpisodesCount > 0) {
            PodcastAddictApplication application = PodcastAddictApplication.getInstance();
            PodcastDatabase database = application.getDatabase();
            long count = database.countNewEpisodesOfSubscribed();
            sb.append(count).append(" ")
                    .append(count == 1 ? getString(R.string.newEpisode) : getString(R.string.newEpisodes));
        }
        synchronized (lock) {
            if (!TextUtils.isEmpty(sb.toString()) && clients.size() > 0) {
                ActivityHelper.showToast(PodcastAddictService.this, sb.toString());
            }
        }
        broadcastMessage(4, (int) newEpisodesCount, 0);
        stopIfIdle();
    }

    /**
     * Only a true value shows the connection-failure toast; false just clears the flag.
     */
    public void setConnectionFailed(boolean connectionFailed) {
        this.connectionFailed = connectionFailed;
        if (connectionFailed) {
            ActivityHelper.showToast(PodcastAddictService.this, getString(R.string.connection_failure));
        }
    }

    /**
     * The task reference is cleared first so a new check can start. Type 16 carries the new
     * comment count as arg1.
     */
    public void onConnectionChecked(long newCount) {
        connectionTask = null;
        synchronized (lock) {
            if (!clients.isEmpty()) {
                ActivityHelper.showToast(PodcastAddictService.this, newCount == 0 ? getString(R.string.noNewComment) : getResources().getQuantityString(R.plurals.newComments, (int) newCount, (int) newCount));
            }
        }
        broadcastMessage(16, (int) newCount, 0);
    }

    public void onDownloadCompleted(long episodeId, int result) {
        Log.d("DownloaderTask", "notifyDownloadCompleted(" + episodeId + ", " + result + ")");
        PodcastAddictApplication application = PodcastAddictApplication.getInstance();
        PodcastDatabase database = application.getDatabase();
        // Result 0 means success: the episode becomes DOWNLOADED with the current time in
        // milliseconds. Any other result marks it NOT_DOWNLOADED with time 0. Type 11 is broadcast
        // either way.
        if (result == 0) {
            database.updateEpisodeDownloadStatus(episodeId, DownloadStatus.DOWNLOADED, new Date().getTime());
            synchronized (lock) {
                if (clients.size() > 0) {
                    ActivityHelper.showToast(PodcastAddictService.this, getString(R.string.newEpisodesDownloaded));
                }
            }
        } else {
            database.updateEpisodeDownloadStatus(episodeId, DownloadStatus.NOT_DOWNLOADED, 0L);
        }
        broadcastMessage(11, (int) episodeId, 0);
    }

    public void setManualUpdate(boolean manualUpdate) {
        this.manualUpdate = manualUpdate;
    }

    static void replyUpdateStateTask(PodcastAddictService service, Messenger replyTo) {
        service.replyUpdateState(replyTo);
    }

    /**
     * Type 8 carries two 0/1 flags: arg1 for an update task existing, arg2 for the downloader's
     * getLargeIcon().
     */
    void replyUpdateState(Messenger replyTo) {
        int isUpdating = updateTask != null ? 1 : 0;
        int isDownloading = downloadTask != null && downloadTask.getLargeIcon() ? 1 : 0;
        if (replyTo != null) {
            sendMessage(replyTo, 8, isUpdating, isDownloading);
        } else {
            broadcastMessage(8, isUpdating, isDownloading);
        }
    }

    /**
     * Null input does nothing. cancelUpdate's result is handed to EpisodeDeleteTask, which runs on
     * a one-thread executor. shutdown() lets that queued task finish and then ends the thread.
     */
    final void startDownloads(List episodeIdsToDelete) {
        if (episodeIdsToDelete != null) {
            boolean isUpdating = cancelUpdate();

            // Run in the background
            ExecutorService executor = Executors.newFixedThreadPool(1);
            executor.execute(new EpisodeDeleteTask(PodcastAddictService.this, isUpdating, episodeIdsToDelete));
            executor.shutdown();
        }
    }

    /**
     * Replies and broadcasts are delivered from a newly started thread with Thread.MIN_PRIORITY, so callers
     * return before delivery.
     */
    private void sendMessage(Messenger replyTo, int type, int arg1, int arg2) {
        if (replyTo != null) {
            final ReplyHandler replyHandler = new ReplyHandler(this, replyTo, type, arg1, arg2);
            final ServiceReadyWaiter serviceReadyHandler = new ServiceReadyWaiter(this, replyHandler);
            ThreadHelper.startThreadWithPriority(serviceReadyHandler, Thread.MIN_PRIORITY);
        }
    }

    /**
     * Every call starts its own MIN_PRIORITY thread that runs BroadcastHandler through
     * ServiceIdleWaiter, so the caller returns before delivery.
     */
    final void broadcastMessage(int type, int arg1, int arg2) {
        final BroadcastHandler broadcastHandler = new BroadcastHandler(this, type, arg1, arg2);
        final ServiceIdleWaiter serviceIdleHandler = new ServiceIdleWaiter(this, broadcastHandler);
        ThreadHelper.startThreadWithPriority(serviceIdleHandler, Thread.MIN_PRIORITY);
    }

    /**
     * Each task is stopped and its field nulled. After this, methods that use downloadTask
     * directly find it null.
     */
    private void releaseTasks() {

        if (connectionTask != null) {
            connectionTask.stop();
            connectionTask = null;
        }

        if (downloadTask != null) {
            downloadTask.stop();
            downloadTask = null;
        }

        if (updateTask != null) {
            updateTask.stop();
            updateTask = null;
        }
    }

    @Override
    public void onDestroy() {
        Log.w("PodcastAddictService", "onDestroy()");
        releaseTasks();
        // Type 8 with 0 and 0 tells clients that nothing is updating or downloading. It goes out
        // before clients is cleared and cast is disabled.
        broadcastMessage(8, 0, 0);
        clients.clear();
        PodcastAddictApplication.getInstance().setCastEnabled(false);
        super.onDestroy();
    }
}
