/*
 * Base activity that talks to the podcast service and the player service through Messenger IPC.
 * onCreate registers the subclass's local broadcast receiver and binds both services. Requests
 * such as updates, downloads, comment refreshes and queue changes are built as Message objects
 * with an integer code and a Bundle payload, with replyTo set to replyMessenger. They are sent
 * through sendMessage, which drops them while the target messenger is null rather than queuing
 * them. onDestroy undoes the setup: it clears the controller's cursor, stops player bar progress
 * updates, unregisters the receiver and unbinds.
 */
package com.velbero.podcast.addict.v2.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.crash.reporting.CrashReporter;
import com.velbero.podcast.addict.v2.PlayerState;
import com.velbero.podcast.addict.v2.PlaylistType;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.UpdateStatus;
import com.velbero.podcast.addict.v2.fragments.ListDataListener;
import com.velbero.podcast.addict.v2.fragments.PlayerBarFragment;
import com.velbero.podcast.addict.v2.fragments.SleepTimerDialogFragment;
import com.velbero.podcast.addict.v2.fragments.SortDialogFragment;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.EventBroadcaster;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.service.PlayerService;
import com.velbero.podcast.addict.v2.service.PodcastAddictService;
import com.velbero.podcast.addict.v2.util.MiscUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class AbstractWorkerActivity extends AbstractActivity {
    /**
     * True while an update is running; unbindServices reads it to choose arg1 of the unregister
     * message, and resetState clears it.
     */
    protected boolean busy = false;
    protected boolean resumed = false;
    /**
     * Guards unbindServices so that unbinding happens only after bindServices has run; it is
     * cleared again once unbinding is done.
     */
    boolean servicesBound;
    protected PlayerBarFragment playerBar;
    protected boolean playerBarVisible = false;
    protected Messenger podcastServiceMessenger = null;
    protected Messenger playerServiceMessenger = null;
    final Object podcastServiceLock = new Object(); // Lock for podcast service changes
    final Object playerServiceLock = new Object(); // Lock for player service changes
    /**
     * Set as replyTo on every outgoing message, so replies reach an ActivityMessageHandler built
     * with this activity.
     */
    protected final Messenger replyMessenger = new Messenger(new ActivityMessageHandler(this));
    protected ListDataListener controller = null;
    /**
     * Inflated lazily on the first getActionButton call and reused afterwards.
     */
    private ImageButton actionButton = null;
    /**
     * Records the setFullScreen state; onBackPressed checks it to leave full screen instead of
     * navigating back.
     */
    private boolean fullScreen = false;
    /**
     * Receives message 1, which onUpdate posts.
     */
    public Handler handler = new WorkerHandler(this);
    private final ServiceConnection podcastServiceConnection = new PodcastServiceConnection(this);
    private final ServiceConnection playerServiceConnection = new PlayerServiceConnection(this);

    /**
     * Ends the busy state and refreshes the drawer's update animation; the drawer fragment is
     * checked for null first.
     */
    protected void resetState() {
        busy = false;
        if (leftDrawerFragment != null) {
            leftDrawerFragment.updateRefreshAnimation();
        }
    }

    /**
     * A positive dialogId also triggers onUpdate. Data is refreshed in every case, then the
     * fragment tagged "10" is removed; 10 is the same id that openDialog maps to
     * CancelUpdateDialogFragment. commitAllowingStateLoss lets the removal go through even after
     * the instance state has been saved.
     */
    protected void hideDialogs(int dialogId) {
        if (dialogId > 0) {
            onUpdate();
        }

        // refresh data
        refreshData();

        // dismiss the sync dialog (and the associated busy state)
        DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(String.valueOf(10));
        if (dialog != null) {
            getSupportFragmentManager().beginTransaction().remove(dialog).commitAllowingStateLoss();
        }
    }

    protected void updateUi() {
        onUpdate();
    }

    protected void updateAll(long newEpisodeCount) {
        onUpdate();
        refreshData();
    }

    protected void refreshViews() {
        onUpdate();
        refreshData();
    }

    protected void releaseResources() {
        getDrawerLayout().closeDrawers();
    }

    protected void cleanupHelper() {
        // refresh the drawer's update animation
        if (leftDrawerFragment != null) {
            leftDrawerFragment.updateRefreshAnimation();
        }
    }

    /**
     * Called when the service state changes
     *
     * @param newService if the backend service has just regenerated
     */
    protected void onServiceStateChanged(boolean newService) {

    }

    protected void onPlayerReady() {
    }

    /**
     * Called when the podcast service reports that a failed connection is resumed (message 60)
     */
    protected void onServiceReady() {
    }

    /**
     * Routes through onEpisodeChanged, so a subclass that overrides either method changes what
     * reaches the player bar.
     */
    protected void onEpisodeEvent(long episodeId, PlayerState state) {
        onEpisodeChanged(episodeId, state);
    }

    protected void onFlagsChanged(boolean shuffle, boolean queue) {
    }

    protected void onEpisodeChanged(long episodeId, PlayerState state) {
        updatePlayerBar(episodeId, state);
    }

    protected void updatePlayerBar(long episodeId, PlayerState state) {
        // Updates are dropped while the activity is paused or before initPlayerController has
        // found the bar.
        if ((!paused) && (playerBar != null)) {
            playerBar.updateEpisode(episodeId, state);
        }
    }

    /**
     * Starts each service that the application reports as stopped, then binds to both.
     * BIND_AUTO_CREATE creates a service if needed. On Ice Cream Sandwich and later, the player
     * binding adds BIND_IMPORTANT, which raises the player service's priority with the client's.
     * Returns true when at least one bindService call succeeded; for example, podcast false and
     * player true gives true.
     */
    @SuppressLint("InlinedApi")
    protected boolean bindServices() {

        // start the podcast service if needed
        if (!app.isMainServiceStarted()) {
            Log.e("AbstractWorkerActivity", "start main service");
            app.startMainService();
        }
        // start the player service if needed
        if (!app.isPlayerServiceStarted()) {
            Log.e("AbstractWorkerActivity", "start player service");
            app.startPlayerService();
        }

        // bind to the podcast service
        boolean podcastServiceBinded = false;
        if (bindService(new Intent(this, PodcastAddictService.class), podcastServiceConnection, Context.BIND_AUTO_CREATE)) {
            podcastServiceBinded = true;
        }

        // bind to the player service
        boolean playerServiceBinded = false;
        int flags = Service.BIND_AUTO_CREATE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            flags = flags | Service.BIND_IMPORTANT;
        }
        if (bindService(new Intent(this, PlayerService.class), playerServiceConnection, flags)) {
            playerServiceBinded = true;
        }

        boolean success = podcastServiceBinded || playerServiceBinded;
        servicesBound = true;
        return success;
    }

    protected void unbindServices() {
        if (servicesBound) {
            // If we have received the service, and hence registered with it, then
            // now is the time to unregister.
            synchronized (podcastServiceLock) {
                if (podcastServiceMessenger != null) {
                    try {
                        // While busy, arg1 stays 0.
                        Message msg = Message.obtain(null, 2);
                        msg.replyTo = replyMessenger;
                        if (!busy) {
                            // We are not syncing, let's plan to shutdown !
                            msg.arg1 = 1;
                        }
                        podcastServiceMessenger.send(msg);
                    } catch (RemoteException e) {
                        // There is nothing special we need to do if the
                        // service has crashed.
                    }
                }
            }
            synchronized (playerServiceLock) {
                if (playerServiceMessenger != null) {
                    try {
                        Message msg = Message.obtain(null, 2);
                        msg.replyTo = replyMessenger;
                        playerServiceMessenger.send(msg);
                    } catch (RemoteException e) {
                        // There is nothing special we need to do if the
                        // service has crashed.
                    }
                }
            }
            // Detach our existing connection.
            unbindService(podcastServiceConnection);
            unbindService(playerServiceConnection);

            // Cleared so a repeated call does not unbind again; unbindService throws
            // IllegalArgumentException for a connection that is not bound.
            servicesBound = false;
        }
    }

    /**
     * The receiver registration and the service bindings made here are undone in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register the local broadcast receiver
        registerFilters(getReceiver(), getIntentFilters());

        // Initialize communications with the services
        bindServices();
    }

    // Override this and return intent filters you want to register events for
    protected List getIntentFilters() {
        // Returning null means no receiver is registered; registerFilters also skips an empty
        // list.
        return null;
    }

    // Override this and return broadcast receiver you want to get events in
    protected BroadcastReceiver getReceiver() {
        return null;
    }

    /**
     * Registers the same receiver once per filter with LocalBroadcastManager, so only broadcasts
     * sent inside this app reach it. Nothing is registered unless both a receiver and a non-empty
     * filter list are given.
     */
    private void registerFilters(BroadcastReceiver receiver, List filters) {
        if ((receiver != null) && (filters != null) && (!filters.isEmpty())) {
            for (IntentFilter filter : (List<IntentFilter>) filters) {
                // Local Broadcast only
                LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
            }
        }
    }

    /**
     * A single unregisterReceiver call removes every filter registered for this receiver.
     */
    private void unregisterLocalReceiver(BroadcastReceiver receiver) {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }

    /**
     * Message 3 carries no payload, so callers such as updatePodcast first mark podcasts in
     * dataManager and then call this.
     */
    public void updateEpisodes() {
        Message msg = Message.obtain(null, 3);
        msg.replyTo = replyMessenger;

        // Send to Podcast service
        sendToPodcastService(msg, "updateEpisodes()");
    }


    /**
     * Each wrapper passes the current value of the messenger field, read at call time; the code
     * string only tags the log entry if send throws.
     */
    private void sendToPodcastService(Message message, String code) {
        sendMessage(podcastServiceMessenger, podcastServiceLock, message, code);
    }

    protected void sendToPlayerService(Message message, String code) {
        sendMessage(playerServiceMessenger, playerServiceLock, message, code);
    }

    /**
     * A null message, lock or messenger makes the call a no-op. A RemoteException is logged under
     * the code tag and swallowed, so callers never learn whether delivery happened.
     */
    private void sendMessage(Messenger messenger, Object messengerLock, Message message, String code) {
        if ((message != null) && (messengerLock != null)) {
            synchronized (podcastServiceLock) {
                if (messenger != null) {
                    // Client is registered. Do work
                    try {
                        messenger.send(message);
                    } catch (RemoteException e) {
                        Log.e(code, MiscUtils.getErrorMessage(e));
                    }
                }
            }
        }
    }


    /**
     * Ids 10, 18 and 20 open the cancel-update, sleep-timer and sort dialogs; any other id goes to
     * the superclass.
     */
    @Override
    public void openDialog(int id) {
        switch (id) {
            case 10:
                ActivityHelper.showDialogFragment(this, new CancelUpdateDialogFragment());
                break;
            case 18:
                ActivityHelper.showDialogFragment(this, new SleepTimerDialogFragment());
                break;
            case 20:
                ActivityHelper.showDialogFragment(this, new SortDialogFragment());
                break;
            default:
                super.openDialog(id);
                break;
        }
    }

    /**
     * Sends message 1 with replyMessenger as replyTo; unbindServices later sends message 2 with
     * the same replyTo.
     */
    public void registerPodcastService() {
        Message msg = Message.obtain(null, 1);
        msg.replyTo = replyMessenger;
        sendToPodcastService(msg, "registerPodcastAddictServiceClient()");
    }

    public void registerPlayerService() {
        Message msg = Message.obtain(null, 1);
        msg.replyTo = replyMessenger;
        sendToPlayerService(msg, "registerPlayerServiceClient()");
    }

    /**
     * Clean up and cancel the current Update
     */
    public void cancelUpdate() {
        Message msg = Message.obtain(null, 6);
        Bundle bundle = new Bundle();
        msg.setData(bundle);
        msg.replyTo = replyMessenger;

        // Send to Podcast service
        sendToPodcastService(msg, "cancelUpdate()");
    }

    /**
     * A null podcast fails at getKey before any message is sent.
     */
    public void updatePodcast(Podcast podcast) {
        // Set podcast status
        dataManager.markPodcastForUpdate(podcast.getKey());
        updateEpisodes();
    }

    public void updateAllPodcasts() {
        // Set podcasts status
        dataManager.updateAllPodcastsUpdateStatus(UpdateStatus.TO_BE_UPDATED);
        updateEpisodes();
    }

    public void updatePodcasts(Collection podcastCollection) {
        // Set podcast statuses
        dataManager.updatePodcastsUpdateStatus(podcastCollection, UpdateStatus.TO_BE_UPDATED);
        updateEpisodes();
    }

    /**
     * Download all or just the selected episodes
     */
    public void downloadEpisodes2(Collection episodeIds) {
        // The collection is cast to Serializable, so it must be a serializable type such as
        // ArrayList, or the cast throws ClassCastException.
        Message msg = Message.obtain(null, 10);
        Bundle bundle = new Bundle();
        bundle.putSerializable("episodeIds", (Serializable) episodeIds);
        msg.setData(bundle);
        msg.replyTo = replyMessenger;

        // Send to Podcast service
        sendToPodcastService(msg, "downloadEpisodes()");
    }

    public void cancelDownloads(List downloadingEpisodes) {
        Message msg = Message.obtain(null, 12);
        Bundle bundle = new Bundle();
        // The same Serializable cast applies here: the list must be serializable.
        bundle.putSerializable("episodeIds", (Serializable) downloadingEpisodes);
        msg.setData(bundle);
        msg.replyTo = replyMessenger;

        // Send to Podcast service
        sendToPodcastService(msg, "cancelDownload()");
    }

    /**
     * The loaded podcast ids go to the podcast service as message 20 under "podcastIds"; the list
     * must be serializable.
     */
    @Override
    public void onEpisodesLoaded(List podcastIds) {
        Message msg = Message.obtain(null, 20);
        Bundle bundle = new Bundle();
        bundle.putSerializable("podcastIds", (Serializable) podcastIds);
        msg.setData(bundle);
        msg.replyTo = replyMessenger;

        // Send to Podcast service
        sendToPodcastService(msg, "resetPodcasts()");

    }

    /**
     * Gathers every episode of every podcast the app holds. refreshEpisodeComments then drops the
     * ones without a comment feed URL, so a library with none still sends one message with an
     * empty list.
     */
    public void refreshAllEpisodes() {
        // Run full scan
        List<Episode> episodes = new ArrayList<Episode>();
        for (Podcast podcast : app.getPodcasts()) {
            episodes.addAll(dataManager.getEpisodesOfPodcast(podcast.getKey()));
        }
        refreshEpisodeComments(episodes);
    }

    public void refreshEpisode(Episode episode) {
        refreshEpisodeComments(Collections.singletonList(episode));
    }

    /**
     * Episodes with a null or empty comment RSS URL are dropped. Message 15 is still sent if none remain,
     * carrying an empty list.
     */
    public void refreshEpisodeComments(List episodes) {

        // Keep only the episodes having a comment RSS URL
        List<Episode> filteredEpisodes = new ArrayList<Episode>(episodes.size());
        // Each element is cast to Episode; the filtered copy is new, so the caller's list is left
        // unchanged.
        for (Episode episode : (List<Episode>) episodes) {
            if (!TextUtils.isEmpty(episode.getCommentRssUrl())) {
                filteredEpisodes.add(episode);
            }
        }

        Message msg = Message.obtain(null, 15);
        Bundle bundle = new Bundle();
        // The key is read from the episodesKey string resource, not a literal, so the receiving
        // side must use the same resource.
        bundle.putSerializable(app.getString(R.string.episodesKey), (Serializable) filteredEpisodes);
        msg.setData(bundle);
        msg.replyTo = replyMessenger;

        // Send episodes to Podcast service
        sendToPodcastService(msg, "refreshEpisodeComments()");

    }


    /**
     * Unlike the other calls, the "episodeIds" payload here is a Map. It is sent to the player
     * service as message 54, together with the disableAutomaticPlaying flag keyed by a string
     * resource.
     */
    public void enqueueEpisodes(Map episodeMap, boolean disableAutomaticPlaying) {
        Message msg = Message.obtain(null, 54);
        Bundle bundle = new Bundle();
        bundle.putSerializable("episodeIds", (Serializable) episodeMap);
        bundle.putBoolean(app.getString(R.string.disableAutomaticPlaying), disableAutomaticPlaying);
        msg.setData(bundle);
        msg.replyTo = replyMessenger;

        // Send episode IDs to Player service
        sendToPlayerService(msg, "enqueue()");
    }

    /**
     * moveToPlay is stored under the moveToPreviousEpisode resource key.
     */
    public void dequeueEpisodes(List episodeIds, boolean moveToPlay) {
        Message msg = Message.obtain(null, 55);
        Bundle bundle = new Bundle();
        bundle.putSerializable("episodeIds", (Serializable) episodeIds);
        bundle.putBoolean(app.getString(R.string.moveToPreviousEpisode), moveToPlay);
        msg.setData(bundle);
        msg.replyTo = replyMessenger;

        // Send episode IDs to Player service
        sendToPlayerService(msg, "dequeue()");
    }

    /**
     * Start/Stop playback on the specified episode by the player service
     *
     * @param episodeId Episode on which to start/stop the playback action
     */
    public void togglePlayback(long episodeId) {
        Message msg = Message.obtain(null, 56);
        Bundle bundle = new Bundle();
        bundle.putLong("episodeId", episodeId);
        msg.setData(bundle);
        msg.replyTo = replyMessenger;

        // Send episode ID to Player service
        sendToPlayerService(msg, "playerToggleAction()");
    }

    public void clearPlayList2(PlaylistType playlist) {
        Message msg = Message.obtain(null, 59);
        Bundle bundle = new Bundle();
        // The playlist is sent as its ordinal, so reordering the PlaylistType constants changes
        // the number the player service receives.
        bundle.putInt("playlistType", playlist.ordinal());
        msg.setData(bundle);
        msg.replyTo = replyMessenger;

        // Send playlist type to Player service
        sendToPlayerService(msg, "clearPlayList()");
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Drops the pending artwork loads of the views being destroyed
        app.getDataHolder().notifyHandler(true, false);
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Nothing happens until setPlayerController has set a controller. Posting with zero delay
     * defers the work to a later pass of the handler's message queue instead of running it inside
     * the caller.
     */
    @Override
    public void onUpdate() {
        if (controller != null) {
            Message msg = handler.obtainMessage(1);
            handler.sendMessageDelayed(msg, 0L); // delay = 0 ms
        }
    }

    /**
     * Cleanup runs before super.onDestroy. getReceiver is called again here, so it must return the
     * same instance that onCreate registered, or the original stays registered.
     */
    @Override
    public void onDestroy() {
        if (controller != null) {
            controller.clearCursor();
        }
        if (playerBar != null) {
            playerBar.stopProgressUpdates();
        }

        // Unregister local receivers
        unregisterLocalReceiver(getReceiver());

        // Unbinds from the two services
        unbindServices();
        super.onDestroy();
    }

    /**
     * Refreshes the bar once fragments resume, since updatePlayerBar drops updates while the
     * activity is paused.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (playerBar != null) {
            playerBar.refresh();
        }
    }

    @Override
    protected void initPlayerController() {
        super.initPlayerController();
        // Until this lookup runs, playerBar is null and the methods that use it skip their work.
        playerBar = (PlayerBarFragment) getSupportFragmentManager().findFragmentById(R.id.playerbar);
    }

    /**
     * progress and size are passed to the bar unchanged; nothing happens before
     * initPlayerController.
     */
    public void updateProgress(long progress, long size) {
        if (playerBar != null) {
            playerBar.updatePlayerBarEpisode(progress, size);
        }
    }

    public abstract void refreshData();

    /**
     * The whole method is skipped while the activity is finishing, including storing the flag.
     * Otherwise the bar is shown only when the flag is true and the subclass's isPlayerShown
     * agrees, and hidden in every other case. commitAllowingStateLoss avoids an
     * IllegalStateException if this runs after the state has been saved.
     */
    public void setPlayerBarVisible(boolean playerBarVisible) {
        if (!isFinishing()) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            this.playerBarVisible = playerBarVisible;
            if (isPlayerShown() && playerBarVisible) {
                transaction.show(playerBar);
            } else {
                transaction.hide(playerBar);
            }
            transaction.commitAllowingStateLoss();
        }
    }

    public boolean isPlayerBarDisplayed() {
        return playerBarVisible;
    }

    public abstract Cursor getEpisodeCursor();

    public boolean isBusy() {
        return busy;
    }

    /**
     * True while the podcast service reports an update in progress (message 8)
     */
    public boolean isSearching() {
        return busy;
    }

    public abstract void initPlayerBar();

    /**
     * viewId is used only on the first call; later calls return the cached button whatever id is
     * passed.
     */
    public ImageButton getActionButton(int viewId) {
        if (actionButton == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            actionButton = (ImageButton) inflater.inflate(viewId, null);
            actionButton.setOnClickListener(new InitPlayerBarClickListener(this));
        }
        return actionButton;
    }

    /**
     * A null argument is ignored, so the controller cannot be cleared through this method.
     */
    protected void setPlayerController(ListDataListener controller) {
        if (controller != null) {
            this.controller = controller;
        }
    }

    public abstract boolean isPlayerShown();

    public void onPlayerSlide(float xOffset) {
    }

    /**
     * Calls the superclass directly, bypassing the full-screen handling in onBackPressed. If that
     * throws, finish is tried and the failure is reported to CrashReporter.
     */
    public void forceBackPressed() {
        try {
            super.onBackPressed();
        } catch (Exception e) {
            // Fall back to finishing the activity and report the failure
            try {
                finish();
                CrashReporter.logException(new Exception("forceOnBackPressed() failure. Try workaround..."));
            } catch (Exception e2) {
                CrashReporter.logException(new Exception("forceOnBackPressed() failure. Workaround failed...", e2));
            }
        }
    }

    /**
     * Passes a null MenuItem to handleHomeItem; on failure it falls back to finish, as
     * forceBackPressed does.
     */
    public void forceHome() {
        try {
            super.handleHomeItem((MenuItem) null);
        } catch (Exception e) {
            // Fall back to finishing the activity and report the failure
            try {
                finish();
                CrashReporter.logException(new Exception("forceOnHome() failure. Try workaround..."));
            } catch (Exception e2) {
                CrashReporter.logException(new Exception("forceOnHome() failure. Workaround failed...", e2));
            }
        }
    }

    /**
     * In full screen, the first back press only restores the normal layout and broadcasts the
     * display mode change; the next press navigates back.
     */
    @Override
    public void onBackPressed() {
        if (fullScreen) {
            setFullScreen(false, false);
            EventBroadcaster.displayModeUpdate(this);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * With hide true, this hides the action bar and the player bar, and leaves the drawer enabled
     * only when autoHide is false. With hide false, each step is reversed, and the player bar is
     * refreshed before it is shown. Each branch adds one window flag and clears the other, so
     * after any call exactly one of FLAG_FULLSCREEN and FLAG_FORCE_NOT_FULLSCREEN is set.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setFullScreen(boolean hide, boolean autoHide) {
        if (hide) {
            fullScreen = true;
            hideActionBar();
            if (playerBar != null) {
                playerBar.hidePlayerBar();
            }

            if (getDrawerLayout() != null) {
                getDrawerLayout().setEnabled(!autoHide);
            }
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            fullScreen = false;
            showActionBar();
            if (playerBar != null) {
                playerBar.refresh();
                playerBar.showPlayerBar();
            }

            if (getDrawerLayout() != null) {
                getDrawerLayout().setEnabled(true);
            }
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * Stores a dummy entry so that the saved state is never empty.
     *
     * @param outState
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

}
