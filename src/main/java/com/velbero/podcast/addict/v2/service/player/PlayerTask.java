/*
 * Runs one media player for the playback service and keeps the episode, notification, lock screen,
 * widgets and playlist in step with it. startPlaying takes the pending nextEpisode or the
 * playlist's current one, builds the player in initMediaPlayer, sets the data source and prepares
 * it asynchronously. onPrepared then seeks to the saved position and calls play, which takes audio
 * focus, wake and Wi-Fi locks and the foreground notification. Each status change goes through
 * updatePlayerStatus, which drives the notification, lock screen, widget and metadata broadcasts
 * and starts the five-second position saver on entering PLAYING. Teardown runs stop, then release,
 * then releaseMediaPlayer or freeResources, then resetPlayerVariables, with playerLock held around
 * prepare callbacks and release. onCompletion and onError decide whether the episode ended and
 * pick the next one from loop, shuffle, playlist and sleep-timer settings.
 */
package com.velbero.podcast.addict.v2.service.player;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.RemoteViews;

import com.aocate.media.MediaPlayer;
import com.aocate.media.SpeedAdjustmentAlgorithm;
import com.crash.reporting.CrashReporter;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.velbero.podcast.addict.v2.DownloadStatus;
import com.velbero.podcast.addict.v2.PlayerState;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.PlaylistType;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.RepeatMode;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AnalyticsHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.ArtworkLoader;
import com.velbero.podcast.addict.v2.helpers.EpisodeHelper;
import com.velbero.podcast.addict.v2.helpers.EventBroadcaster;
import com.velbero.podcast.addict.v2.helpers.FeatureFlags;
import com.velbero.podcast.addict.v2.helpers.FlattrHelper;
import com.velbero.podcast.addict.v2.helpers.PlaybackStateHelper;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.helpers.TextJoiner;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.PlaylistManager;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.receiver.PodcastAddictBluetoothReceiver;
import com.velbero.podcast.addict.v2.receiver.PodcastAddictMediaButtonReceiver;
import com.velbero.podcast.addict.v2.receiver.PodcastAddictPlayerReceiver;
import com.velbero.podcast.addict.v2.service.PlayerService;
import com.velbero.podcast.addict.v2.util.MiscUtils;
import com.velbero.podcast.addict.v2.util.NetworkUtils;
import com.velbero.podcast.addict.v2.util.NotificationPriorityHelper;
import com.velbero.podcast.addict.v2.util.TextHelper;
import com.velbero.podcast.addict.v2.util.ThreadHelper;
import com.velbero.podcast.addict.v2.f.bitmap.ImageType;
import com.velbero.podcast.addict.v2.util.color.ColorHelper;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Drives the media player on behalf of the PlayerService.
 */
public class PlayerTask implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {

    private static final String TAG = "PlayerTask";

    /**
     * Milliseconds before the end within which considerDonePlaying counts an episode as finished.
     * It is multiplied by playbackSpeed, so at 1.5x the window is 16500 ms.
     */
    private static final double EPISODE_END_DETECTION_THRESHOLD = 11000.0;
    /**
     * Used as the notification id and as the request code of the activity and delete
     * PendingIntents, so each post replaces the one player notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1000001;
    /**
     * retryStreamingPlayback pre-increments retryCount and retries only while the result is below
     * this value, so with 3 two restarts are tried before the counter is reset. A successful
     * play() also resets the counter.
     */
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * Both the initial delay and the period, in milliseconds, of the fixed-rate positionSaver
     * schedule made in setupPositionSaver.
     */
    private static final long POSITION_SAVER_REFRESH_RATE = 5000L;
    /**
     * Guards the writes to currentEpisode and currentPodcast in startPlaying, resetPlayerVariables
     * and freeResources. Reads elsewhere do not take it.
     */
    private static final Object episodeLock = new Object();
    private static final Object instanceLock = new Object();
    /**
     * Receives the toast requests that showMessage posts with what set to 4, and runs the delayed
     * lock screen metadata refresh.
     */
    private static final Handler messageHandler = new MessageHandler();
    private static PlayerTask instance = null;
    /**
     * Null whenever no player exists. initMediaPlayer creates it and releaseMediaPlayer sets it
     * back to null, so nearly every method checks it before use.
     */
    MediaPlayer mediaPlayer = null;
    Episode currentEpisode = null;
    Podcast currentPodcast = null;
    AudioManager audioManager = null;
    /**
     * Set to the streaming flag just before prepare() in prepareDataSource. updatePlayerStatus
     * clears it on PREPARED and on every broadcast state except PREPARING.
     */
    boolean buffering = false;
    /**
     * True for audio episodes. It picks a partial wake lock or screen-on, enables the expanded
     * notification and the lock screen widget, and switches the audio effects on or off.
     */
    boolean audioMode = true;
    WifiManager.WifiLock wifiLock = null;
    final PlayerService playerService;
    final PodcastDatabase databaseHelper;
    Context context = null;
    final PodcastAddictApplication application;
    MetaDataBroadcastRunnable metaDataBroadcaster = new MetaDataBroadcastRunnable(this);
    /**
     * Set by pause(true) and by headset unplug. While it is true, an AUDIOFOCUS_GAIN does not
     * resume playback.
     */
    boolean resumeAfterHeadset = false;
    /**
     * Decided only when a new player is created. When true, no system audio effect session is
     * opened and getAudioSessionId reports 0.
     */
    boolean useCustomPlayer = false;
    boolean wakelockHeld = false;
    /**
     * Reentrant because release and freeResources call releaseMediaPlayer, which locks again on
     * the same thread. It keeps onPrepared from running while a release is in progress.
     */
    final ReentrantLock playerLock;
    final PlaylistManager playlistManager;
    /**
     * Null or cancelled when no periodic save is scheduled. savePositionPeriodically checks it, so
     * a run that overlaps a cancel saves nothing.
     */
    private ScheduledFuture positionSaverFuture;
    /**
     * Built lazily by getNotification for the current episode. resetPlayerVariables drops it, so
     * the next episode gets a new builder with its own content intent and text.
     */
    private NotificationCompat.Builder notificationBuilder = null;
    private RemoteViews bigRemoteViews = null;
    /**
     * Stores the preferred speed even when the player runs at 1.0. The automatic rewind in play
     * and the end window in considerDonePlaying are both scaled by it.
     */
    private float playbackSpeed = 1.0f;
    private boolean volumeBoost = false;
    private boolean skipSilence = false;
    /**
     * One-shot choice for the next startPlaying, set by changeCurrentEpisode, the streaming retry
     * and stopCurrentAndStartNext. getNextEpisode reads it and clears it.
     */
    private Episode nextEpisode = null;
    /**
     * Milliseconds reported by the player in onPrepared. A value of 0 means unknown, which is why
     * the end checks also require duration > 0.
     */
    private int duration = 0;
    private int bufferedPercent = 0;
    private boolean streaming = false;
    /**
     * Set from startPlayback in startPlaying and by seekTo during preparation. When it is true,
     * onPrepared goes on to call play.
     */
    private boolean seekPending = true;
    private boolean resumeAfterDuck = false;
    /**
     * Status that onSeekComplete restores once a streaming seek has moved the player into SEEKING.
     */
    private PlayerState seekPreviousStatus = PlayerState.STOPPED;
    /**
     * Milliseconds that considerDonePlaying adds to the position when checking for the end. It
     * resets to 0 for each new player and in resetPlayerVariables.
     */
    private long skippedDurationAtEnd = 0;
    private boolean pausedByTransientLoss = false;
    private Uri currentUri = null;
    private final PlayOrResumeRunnable positionSaver = new PlayOrResumeRunnable(this);
    /**
     * Volatile because callbacks and worker threads read it. It is written only in
     * updatePlayerStatus.
     */
    private volatile PlayerState playerStatus = PlayerState.STOPPED;
    /**
     * Set by onError to true for the recognized error codes and to false otherwise. onCompletion
     * clears it at its end.
     */
    private boolean errorOccurred = false;
    private boolean bluetoothOutput = false;
    private int retryCount = 0;
    /**
     * While positive, onPrepared treats the prepared player as stale, decrements the count and
     * releases that player instead of using it. resetPlayerVariables(true) swaps in a new counter
     * object.
     */
    AtomicInteger pendingSeekCount = new AtomicInteger(0);
    /**
     * This field and the next three are derived in updateAutoFlattrSettings. A percentage
     * preference of 0 sets flattrDone, 100 sets skipSilenceDone, and the threshold is in
     * milliseconds of the episode duration, -1 when not used.
     */
    private boolean autoFlattrEnabled = false;
    private long flattrThreshold = -1;
    private boolean flattrDone = false;
    private boolean skipSilenceDone = false;
    private boolean seekingInProgress = false;
    private final boolean soundEffectsSupported = FeatureFlags.isEnabled();

    private NotificationManager notificationManager;
    private final PodcastAddictBluetoothReceiver bluetoothReceiver;
    /**
     * Volatile because it is swapped from several paths. It is created only when the lock screen
     * preference is on, and unregisterReceivers sets it back to null.
     */
    private volatile LockScreenController lockScreenWidget;
    private final BroadcastReceiver headsetReceiver = new HeadsetPlugReceiver(this);
    /**
     * Two threads that run the periodic position saver and the sleep timer. kill() shuts it down.
     */
    private final ScheduledThreadPoolExecutor scheduledExecutor;
    /**
     * One worker over an unbounded deque, so queued seeks and stale-player releases run one at a
     * time, in the order submitted, off the caller's thread.
     */
    private final ThreadPoolExecutor threadExecutor;
    private ComponentName mediaButtonComponent;
    private SleepTimer sleepTimer;
    private Future sleepTimerFuture;

    /**
     * @param playerService the service owning this task
     */
    public PlayerTask(final PlayerService playerService) {
        // The constructor wires the system services and shared singletons, publishes this object
        // as the static instance and builds both executors. Playback starts only later, through
        // startPlaying.
        this.playerService = playerService;
        application = PodcastAddictApplication.getInstance();
        context = application;
        databaseHelper = application.getDatabase();
        playlistManager = PlaylistManager.getInstance();
        audioManager = (AudioManager) this.playerService.getSystemService(Context.AUDIO_SERVICE);
        playerLock = new ReentrantLock();
        notificationManager = (NotificationManager) this.playerService.getSystemService(Context.NOTIFICATION_SERVICE);
        bluetoothReceiver = new PodcastAddictBluetoothReceiver();
        PlayerTask.setInstance(this);
        scheduledExecutor = new ScheduledThreadPoolExecutor(2, new PlayerThreadFactory(this), new SilentRejectionHandler(this));
        threadExecutor = new ThreadPoolExecutor(1, 1, 5, TimeUnit.MINUTES, new LinkedBlockingDeque<Runnable>(), new LoggingRejectionHandler(this));

        // With the high-priority media button preference, the receivers are registered here and
        // unregisterReceivers leaves them in place. Otherwise they are registered when playback
        // starts.
        if (AppPreferences.isMediaButtonHighPriority()) {
            registerReceivers();
        }

        // Remove any player notification left over from a previous run
        this.playerService.stopForeground(true);
    }

    /**
     * Built once and reused, so register and unregister calls pass the same component.
     */
    private ComponentName getMediaButtonComponent() {
        if (mediaButtonComponent == null) {
            mediaButtonComponent = new ComponentName(playerService.getPackageName(), PodcastAddictMediaButtonReceiver.class.getName());
        }
        return mediaButtonComponent;
    }

    private static void setInstance(final PlayerTask instance) {
        synchronized (PlayerTask.instanceLock) {
            PlayerTask.instance = instance;
        }
    }

    /**
     * Reads the field without locking and rereads it under instanceLock only when it sees null.
     * Returns null before construction and after kill().
     */
    public static PlayerTask getInstance() {
        PlayerTask test = instance;
        if (instance == null) {
            synchronized (instanceLock) {
                test = instance;
            }
        }

        return test;
    }

    /**
     * Each branch reads the position and passes it to the matching widget setter. A false return
     * is taken as the widget having lost its registration: receivers are registered again, which
     * can replace the widget, and the call is repeated once. ERROR, PREPARED and the other states
     * leave the widget unchanged.
     */
    public void updateLockScreenWidget() {
        Log.d(TAG, "updateLockScreenWidget()");
        if (lockScreenWidget != null) {
            switch (playerStatus) {
                case PREPARING:
                case SEEKING: {
                    long position = getCurrentPosition();
                    if (!lockScreenWidget.setBuffering(position, playbackSpeed)) {
                        registerReceivers();
                        lockScreenWidget.setBuffering(position, playbackSpeed);
                    }
                    break;
                }
                case PAUSED: {
                    long position = getCurrentPosition();
                    if (!lockScreenWidget.setPaused(position, playbackSpeed)) {
                        registerReceivers();
                        lockScreenWidget.setPaused(position, playbackSpeed);
                    }
                    break;
                }
                case PLAYING: {
                    long position = getCurrentPosition();
                    if (!lockScreenWidget.setPlaying(position, playbackSpeed)) {
                        registerReceivers();
                        lockScreenWidget.setPlaying(position, playbackSpeed);
                    }
                    break;
                }
                case STOPPED: {
                    long position = getCurrentPosition();
                    if (!lockScreenWidget.setStopped(position, playbackSpeed)) {
                        registerReceivers();
                        lockScreenWidget.setStopped(position, playbackSpeed);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    void updatePlayerStatus(final PlayerState status) {
        Log.d(TAG, "updatePlayerStatus(" + status.name() + ")");
        // Compared against the previous status, so only a transition into PLAYING schedules the
        // position saver. setupPositionSaver also skips scheduling when a saver is still live.
        if ((status == PlayerState.PLAYING) && (playerStatus != PlayerState.PLAYING)) {
            setupPositionSaver();
        }

        playerStatus = status;
        boolean updatePlaybackState;
        // ERROR and the five transport states are broadcast in full; the last five also refresh
        // the lock screen. PREPARED and AWAITING_VIDEO_SURFACE send only the episode state, and
        // other states send nothing.
        switch (playerStatus) {
            case ERROR:
                updatePlaybackState = true;
                break;
            case PREPARING:
            case PAUSED:
            case PLAYING:
            case STOPPED:
            case SEEKING:
                updateLockScreenWidget();
                updatePlaybackState = true;
                break;
            case PREPARED:
                playerService.sendEpisodeState(currentEpisode, playerStatus);
                buffering = false;
                updatePlaybackState = false;
                break;
            case AWAITING_VIDEO_SURFACE:
                playerService.sendEpisodeState(currentEpisode, playerStatus);
                updatePlaybackState = false;
                break;
            default:
                updatePlaybackState = false;
                break;
        }

        if (updatePlaybackState) {
            // The buffering flag survives only PREPARING, so the widget and notification show
            // buffering until preparation ends.
            if (playerStatus != PlayerState.PREPARING) {
                buffering = false;
            }
            playerService.sendEpisodeState(currentEpisode, playerStatus);
            EventBroadcaster.updateWidget(context, currentEpisode, isPlaying(), isBuffering());
            broadcastMetaDataUpdate(currentEpisode, playerStatus == PlayerState.PLAYING);
        }
    }

    private void resetResumePlayingFlags() {
        // Clears the resume-after flags so a stale duck, transient loss or unplug does not restart
        // playback after an explicit user action.
        Log.d(TAG, "resetResumePlayingFlagHacks()");
        pausedByTransientLoss = false;
        resumeAfterHeadset = false;
        resumeAfterDuck = false;
    }

    /**
     * Create the instance of the MediaPlayer
     */
    private void initMediaPlayer() {
        // skippedDurationAtEnd is cleared even when there is no episode, so a value from the
        // previous episode cannot affect end detection.
        Log.d(TAG, "initMediaPlayer()");
        skippedDurationAtEnd = 0;

        if (currentEpisode == null) {
            return;
        }

        long podcastId = currentEpisode.getPodcastId();
        // An existing player is reused as is, so useCustomPlayer and the sound effect session only
        // change after releaseMediaPlayer has dropped the player. The SONIC algorithm is set once,
        // when the player is created.
        if (mediaPlayer == null) {
            useCustomPlayer = audioMode && PlaybackStateHelper.isSkipAdjustable(podcastId);
            mediaPlayer = new MediaPlayer(playerService, useCustomPlayer);
            mediaPlayer.setSpeedAdjustmentAlgorithm(SpeedAdjustmentAlgorithm.SONIC);
            if (!useCustomPlayer) {
                // Use the Android sound effect infrastructure
                enableSoundEffects();
            }
            // A new player is announced as STOPPED, one of the statuses that play() accepts.
            updatePlayerStatus(PlayerState.STOPPED);
        }

        // Audio episodes load the podcast's speed, boost and skip-silence settings into the
        // player. Video resets the three fields to neutral values but does not touch the player.
        if (audioMode) {
            setAudioEffects(podcastId);
            if (mediaPlayer != null) {
                mediaPlayer.setEnableSoundProcessing(PlaybackStateHelper.isSpeedAdjustable(podcastId));
            }
        } else {
            playbackSpeed = 1.0f;
            volumeBoost = false;
            skipSilence = false;
        }
    }

    @Override
    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
        Log.e(TAG, "onError(" + what + ", " + extra + ")");
        boolean handleError = false;
        boolean showDialog = false;
        // Snapshot of the streaming flag, used for the message choice and the crash reports that
        // follow.
        final boolean streamingBackup = streaming;
        // ERROR is set before anything else, so an onPrepared still in flight returns early, and
        // so does any later status check in play or onPrepared.
        updatePlayerStatus(PlayerState.ERROR);
        String msg = null;
        // The recognized codes pick a message, set errorOccurred and return true. Any other code
        // clears errorOccurred, shows no message and returns false.
        switch (what) {
            case -1010: // MEDIA_ERROR_UNSUPPORTED
                msg = context.getString(R.string.mediaErrorUnsupported);
                errorOccurred = true;
                handleError = true;
                break;
            case -1007: // MEDIA_ERROR_MALFORMED
                msg = context.getString(R.string.mediaErrorMalformed);
                errorOccurred = true;
                handleError = true;
                break;
            case -1004: // MEDIA_ERROR_IO
                msg = context.getString(R.string.mediaErrorIO);
                errorOccurred = true;
                handleError = true;
                break;
            case -110: // MEDIA_ERROR_TIMED_OUT
                msg = context.getString(R.string.mediaErrorTimedOut);
                errorOccurred = true;
                handleError = true;
                break;
            case 1: { // MEDIA_ERROR_UNKNOWN
                boolean sendReport;
                // Unknown errors while streaming with the network allowed show a dialog and are
                // reported. Streaming without the network shows a no-connection message with no
                // report. Local files show a generic message and are reported.
                if (streamingBackup) {
                    if (NetworkUtils.isNetworkAllowed(playerService, 3)) {
                        msg = context.getString(R.string.playerUnknownErrorRawMessage);
                        sendReport = true;
                        showDialog = true;
                    } else {
                        msg = context.getString(R.string.playerNoConnectionErrorStreaming);
                        sendReport = false;
                    }
                } else {
                    msg = context.getString(R.string.playerUnknownError);
                    sendReport = true;
                }
                if (sendReport) {
                    try {
                        String report = "PlayerTask.onError(), streaming: " + streamingBackup + ", url: " + (currentEpisode == null ? "Null episode" : currentEpisode.getDownloadUrl()) +
                                ", what: " + what + ", extra: " + extra + ", RSS feed: " + (currentPodcast == null ? "null" : currentPodcast.getFeedUrl()) +
                                ", position: " + (currentEpisode == null ? -1L : currentEpisode.getPositionToResume()) + ", duration: " +
                                (currentEpisode == null ? -1L : currentEpisode.getDuration());
                        if (!streamingBackup) {
                            report += ", fileName: " + (currentEpisode == null ? "Null episode" : currentEpisode.getLocalFileName()) + ", isVirtual: " + (currentEpisode == null ? "false" : currentEpisode.isVirtual() +
                                    ", isStandalonePlayer: " + (currentEpisode == null ? "false" : PodcastHelper.isStandalonePodcast(currentEpisode.getPodcastId())));
                        }
                        CrashReporter.logException(new Exception(report));
                    } catch (Exception e) {
                        CrashReporter.logException(e);
                    }
                }
                errorOccurred = true;
                handleError = true;
                break;
            }
            case 100: // MEDIA_ERROR_SERVER_DIED
                msg = context.getString(R.string.playerRemoteServerError);
                // Server-died errors are reported only for local playback. The feed and download
                // URLs are added when the podcast is neither virtual nor standalone.
                if (!streamingBackup) {
                    try {
                        if (currentEpisode != null) {
                            String report = "Received a MediaPlayer.MEDIA_ERROR_SERVER_DIED error while playing a local file. Filename: " + (currentEpisode == null ? "Null episode" : TextHelper.nullToEmpty(currentEpisode.getLocalFileName()));
                            Podcast podcast = application.getPodcast(currentEpisode.getPodcastId());
                            if ((podcast != null) && !podcast.isVirtual() && !PodcastHelper.isStandalonePodcast(currentEpisode.getPodcastId())) {
                                report += " => " + podcast.getFeedUrl() + " => " + currentEpisode.getDownloadUrl();
                            }
                            CrashReporter.logException(new Exception(report));
                        } else {
                            CrashReporter.logException(new Exception("Received a MediaPlayer.MEDIA_ERROR_SERVER_DIED error while playing a local file. CurrentEpisode is NULL..."));
                        }
                    } catch (Exception e) {
                        CrashReporter.logException(e);
                    }
                }
                errorOccurred = true;
                handleError = true;
                break;
            case 200: // MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK
                msg = context.getString(R.string.mediaErrorNotValidForProgressivePlayback);
                errorOccurred = true;
                handleError = true;
                break;
            case 987654321: // Audio effect failure
                msg = context.getString(R.string.audioEffectFailure);
                errorOccurred = true;
                handleError = true;
                break;
            default:
                errorOccurred = false;
                break;
        }

        if (msg != null) {
            // The dialog path runs StreamingErrorRunnable on a low-priority thread and needs a
            // context and an episode. Otherwise the message goes through the toast handler.
            if (showDialog && (context != null) && (currentEpisode != null)) {
                ThreadHelper.startThreadWithPriority(new StreamingErrorRunnable(this, msg), Thread.MIN_PRIORITY);
            } else {
                showMessage(msg);
            }
        }

        // The playlist's current id is read before the status moves to STOPPED and is passed to
        // ResumePriorityRunnable, which runs on its own low-priority thread.
        long currentEpisodeId = playlistManager.getCurrentId();
        updatePlayerStatus(PlayerState.STOPPED);

        ThreadHelper.startThreadWithPriority(new ResumePriorityRunnable(this, currentEpisodeId), Thread.MIN_PRIORITY);

        return handleError;
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        Log.d(TAG, "onPrepared(" + pendingSeekCount.get() + ", " + (mp != null) + ", " + playerStatus + ")");

        // A prepare that finishes after an error is ignored, so a failed player is not started.
        if (playerStatus == PlayerState.ERROR) {
            return;
        }

        playerLock.lock();
        try {
            // A newer player was prepared in the meantime: release this one
            if (pendingSeekCount.get() > 0) {
                pendingSeekCount.decrementAndGet();
                if (mp != null) {
                    threadExecutor.submit(new ReleasePlayerRunnable(this, mp));
                }
                return;
            }

            if (mediaPlayer != null) {
                // The duration is stored only when positive. saveDuration also recomputes the
                // auto-flattr threshold, which depends on it.
                duration = mediaPlayer.getDuration();
                if (playerStatus == PlayerState.ERROR) {
                    return;
                }

                if (duration > 0) {
                    saveDuration();
                }

                int position = (int) currentEpisode.getPositionToResume();
                // A saved position that is negative, or at or past a known end, is reset to 0 and
                // saved. Only a position strictly past the end is reported. With duration 60000, a
                // saved 60000 is reset silently, while 65000 is reported and reset.
                if (position < 0 || (position >= duration && duration > 0)) {
                    if (position > duration) {
                        CrashReporter.logException(new Exception("DEBUG - PlayerTask.onPrepared() - Position to resume seems invalid for episode: " + TextHelper.nullToEmpty(currentEpisode.getTitle()) + " => " + position + " / " + duration + " / " + currentEpisode.getDuration()));
                    }
                    savePositionAt(0, false, false);
                    position = 0;
                }

                // With the resume workaround preference on, no seek happens here and play() seeks
                // after starting. Otherwise resumePlayback seeks and returns false only when it
                // has already moved on to the next episode.
                if (AppPreferences.isPlayerResumePlaybackWorkaround() || resumePlayback(position, true)) {
                    if (playerStatus == PlayerState.ERROR) {
                        return;
                    }

                    updatePlayerStatus(PlayerState.PREPARED);
                    // With a pending request, the episode is recorded as last played and
                    // play(false, true) starts it. Passing false applies the automatic rewind to
                    // the resumed position.
                    if (seekPending) {
                        AppPreferences.setLastPlayedEpisode(getCurrentEpisodeId(), audioMode);
                        if (playerStatus == PlayerState.ERROR) {
                            return;
                        }

                        play(false, true);
                    }

                    if (currentEpisode != null) {
                        playerService.loadEpisodeInBackground(currentEpisode.getKey());
                    }
                }
            }
        } finally {
            playerLock.unlock();
        }
    }

    @Override
    public void onAudioFocusChange(final int focusChange) {
        Log.d(TAG, "onAudioFocusChange(" + focusChange + ")");
        switch (focusChange) {
            // Ducking either pauses without setting resumeAfterHeadset or lowers the music stream
            // one step, depending on the preference. resumeAfterDuck is set in both cases so the
            // gain branch can undo it.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
                Log.i(TAG, "AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                if (isPlaying()) {
                    if (AppPreferences.isPauseOnAudioFocusLossTransientCanDuck()) {
                        pause(false);
                    } else { // Duck
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
                    }
                    resumeAfterDuck = true;
                }
                break;
            }
            // pause(false) leaves resumeAfterHeadset untouched, so a later focus gain can resume
            // playback.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                Log.i(TAG, "AudioManager.AUDIOFOCUS_LOSS_TRANSIENT");
                if (isPlaying()) {
                    pause(false);
                    pausedByTransientLoss = true;
                }
                break;
            }
            case AudioManager.AUDIOFOCUS_LOSS: {
                Log.i(TAG, "AudioManager.AUDIOFOCUS_LOSS");
                // A permanent loss stops with the position saved, forces the player down, clears
                // the episode and keeps the notification.
                stop(true, false, true, true, true);
                resetResumePlayingFlags();
                break;
            }
            case AudioManager.AUDIOFOCUS_GAIN: {
                Log.i(TAG, "AudioManager.AUDIOFOCUS_GAIN");
                // Nothing resumes after a user pause or an unplug, which set resumeAfterHeadset,
                // or when no player exists.
                if (!resumeAfterHeadset && (mediaPlayer != null)) {
                    registerReceivers();
                    // Undoing a duck: if it paused, play(true, false) resumes without the
                    // automatic rewind; if it lowered the volume, the stream is raised one step.
                    if (resumeAfterDuck) {
                        if (AppPreferences.isPauseOnAudioFocusLossTransientCanDuck()) {
                            if (isPaused()) {
                                play(true, false);
                            }
                        } else {
                            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
                        }
                        resumeAfterDuck = false;
                    } else if (isPaused()) {
                        play(false, false);
                    }
                    resetResumePlayingFlags();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Completely exit the media player
     */
    public void kill() {
        // Executors are shut down first, so neither the position saver nor the sleep timer runs
        // during teardown. Passing true to disableSleepTimer suppresses the toast.
        Log.d(TAG, "kill()");
        scheduledExecutor.shutdownNow();
        threadExecutor.shutdownNow();
        disableSleepTimer(true);
        // With a player, the forced stop ends in freeResources and a service shutdown. Without
        // one, freeResources runs with every flag false: focus and receivers are dropped but the
        // service is not shut down.
        if (mediaPlayer != null) {
            stop(true, false, true, false, false);
        } else {
            freeResources(false, false, false, false);
        }

        if (lockScreenWidget != null) {
            lockScreenWidget.deactivate();
        }

        PlayerTask.setInstance(null);
        if (wifiLock != null) {
            NetworkUtils.releaseWifiLock(wifiLock);
            wifiLock = null;
        }
    }

    private void enableSoundEffects() {
        Log.d(TAG, "enableSoundEffects()");
        // Announces the player's audio session so system effect panels can attach. It is only
        // reached for the non-custom player, the only one with a nonzero session id here.
        try {
            Intent i = new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
            i.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, getAudioSessionId());
            i.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, context.getPackageName());
            context.sendBroadcast(i);
        } catch (Exception e) {
            Log.e(TAG, "enableSoundEffects()", e);
            CrashReporter.logException(e);
        }
    }

    final void disableSoundEffects() {
        Log.d(TAG, "disableSoundEffects()");
        try {
            // Broadcast to the system that we are done with our audio session.
            Intent i = new Intent(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
            i.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, getAudioSessionId());
            i.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, context.getPackageName());
            context.sendBroadcast(i);
        } catch (Exception e) {
            Log.e(TAG, "disableSoundEffects()", e);
            CrashReporter.logException(e);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private boolean updateNotificationProgressBar(RemoteViews customView) {
        Log.d(TAG, "updateNotificationProgressBar()");

        // Returns false when the bar could not be updated, which makes getNotification rebuild the
        // whole view. When the preference hides the bar, the result is true.
        boolean result = true;

        if (AppPreferences.isDisablePlayerNotificationProgressBar()) {
            customView.setViewVisibility(R.id.progressBar, View.GONE);
        } else {
            if (customView != null && currentEpisode != null) {
                try {
                    // Milliseconds are turned into whole seconds for the bar. A 90-minute episode,
                    // 5400000 ms, gives a maximum of 5400.
                    int duration = (int) (currentEpisode.getDuration() / 1000l);
                    int position = (int) (currentEpisode.getPositionToResume() / 1000l);
                    customView.setProgressBar(R.id.progressBar, duration, position, false);
                    // The expanded view has its own copy of the bar. Failures there are ignored so
                    // the compact view still updates.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && bigRemoteViews != null) {
                        try {
                            bigRemoteViews.setProgressBar(R.id.progressBar, duration, position, false);
                        } catch (Throwable t) {
                            // ignore it
                        }
                    }
                    customView.setViewVisibility(R.id.progressBar, View.VISIBLE);
                } catch (Throwable t) {
                    CrashReporter.logException(t);
                    result = false;
                }
            } else {
                result = false;
            }
        }

        return result;
    }

    private RemoteViews getNotificationRemoteView(boolean isPlaying, boolean expanded) {
        // Expects currentEpisode to be set, since its title and id are read unconditionally. The
        // compact layout shows only the buttons enabled in preferences; the expanded layout shows
        // them all.
        Log.d(TAG, "getNotificationRemoteView(" + isPlaying + ", " + expanded + ")");
        Intent previous = new Intent("com.bambuna.podcastaddict.service.player.previoustrack");
        Intent rewind = new Intent("com.bambuna.podcastaddict.service.player.jumpbackward");
        Intent stop = new Intent("com.bambuna.podcastaddict.service.player.stop");
        Intent next = new Intent("com.bambuna.podcastaddict.service.player.nexttrack");
        Intent fastForward = new Intent("com.bambuna.podcastaddict.service.player.jumpforward");

        RemoteViews notificationView;
        if (expanded) {
            notificationView = new RemoteViews(playerService.getPackageName(), R.layout.player_expandable_notification);
        } else {
            notificationView = new RemoteViews(playerService.getPackageName(), R.layout.player_notification);
            notificationView.setViewVisibility(R.id.previousTrackAction, AppPreferences.isStandardNotificationPreviousTrack() ? View.VISIBLE : View.GONE);
            notificationView.setViewVisibility(R.id.nextTrackAction, AppPreferences.isStandardNotificationNextTrack() ? View.VISIBLE : View.GONE);
            notificationView.setViewVisibility(R.id.jumpBackwardAction, AppPreferences.isStandardNotificationRewind() ? View.VISIBLE : View.GONE);
            notificationView.setViewVisibility(R.id.jumpForwardAction, AppPreferences.isStandardNotificationFastForward() ? View.VISIBLE : View.GONE);
            notificationView.setViewVisibility(R.id.playAction, AppPreferences.isStandardNotificationPlayPause() ? View.VISIBLE : View.GONE);
            notificationView.setViewVisibility(R.id.stopAction, AppPreferences.isStandardNotificationStop() ? View.VISIBLE : View.GONE);
        }

        // Every transport button sends an action broadcast with request code 0. The actions
        // differ, so each PendingIntent is distinct, and FLAG_UPDATE_CURRENT refreshes their
        // extras.
        notificationView.setOnClickPendingIntent(R.id.previousTrackAction, PendingIntent.getBroadcast(context, 0, previous, PendingIntent.FLAG_UPDATE_CURRENT));
        notificationView.setOnClickPendingIntent(R.id.nextTrackAction, PendingIntent.getBroadcast(context, 0, next, PendingIntent.FLAG_UPDATE_CURRENT));
        notificationView.setOnClickPendingIntent(R.id.jumpBackwardAction, PendingIntent.getBroadcast(context, 0, rewind, PendingIntent.FLAG_UPDATE_CURRENT));
        notificationView.setOnClickPendingIntent(R.id.jumpForwardAction, PendingIntent.getBroadcast(context, 0, fastForward, PendingIntent.FLAG_UPDATE_CURRENT));
        notificationView.setOnClickPendingIntent(R.id.stopAction, PendingIntent.getBroadcast(context, 0, stop, PendingIntent.FLAG_UPDATE_CURRENT));

        // update the actions
        notificationView.setImageViewResource(R.id.previousTrackAction, playlistManager.hasPrevious() ? R.drawable.previous_track_button : R.drawable.previous_dark);
        notificationView.setImageViewResource(R.id.nextTrackAction, playlistManager.hasNext() ? R.drawable.next_track_button : R.drawable.next_dark);

        // update text data
        notificationView.setTextViewText(R.id.episode_name, currentEpisode.getTitle());
        if (currentPodcast != null) {
            notificationView.setTextViewText(R.id.podcast_name, TextJoiner.join(PodcastHelper.getPodcastTitle(currentPodcast, currentEpisode), currentEpisode.getDurationText()));
        }

        // Artwork falls back first to a placeholder colored per podcast showing the podcast title,
        // and then, without a podcast, to the default logo.
        Bitmap logo = ArtworkLoader.getEpisodeArtwork(currentEpisode, currentPodcast, ImageType.NOTIFICATION);
        if (logo != null) {
            notificationView.setImageViewBitmap(R.id.thumbnail, logo);
            notificationView.setViewVisibility(R.id.placeHolder, View.GONE);
            notificationView.setViewVisibility(R.id.thumbnail, View.VISIBLE);
        } else {
            if (currentPodcast != null) {
                notificationView.setViewVisibility(R.id.thumbnail, View.GONE);
                notificationView.setInt(R.id.placeHolder, "setBackgroundColor", ColorHelper.getPlaceholderColor(currentPodcast.getKey()));
                notificationView.setTextViewText(R.id.placeHolder, PodcastHelper.getPodcastTitle(currentPodcast));
                notificationView.setViewVisibility(R.id.placeHolder, View.VISIBLE);
            } else {
                notificationView.setImageViewResource(R.id.thumbnail, R.drawable.logo_sd);
            }
        }

        notificationView.setViewVisibility(R.id.bufferingLayout, isBuffering() ? View.VISIBLE : View.GONE);

        notificationView.setImageViewResource(R.id.playAction, isPlaying ? R.drawable.pause_button : R.drawable.play_button);

        Intent toggleIntent;
        // The player activity intent is shared by the thumbnail, the placeholder and the action
        // layout. For a paused video it asks the activity for its paused-video form.
        Intent dummy = ActivityHelper.createPlayerIntent(context, getCurrentEpisodeId(), audioMode, !audioMode && !isPlaying, true, false);

        // On a simple click we go back to the player
        notificationView.setOnClickPendingIntent(R.id.thumbnail, PendingIntent.getActivity(context, NOTIFICATION_ID, dummy, PendingIntent.FLAG_UPDATE_CURRENT));
        notificationView.setOnClickPendingIntent(R.id.placeHolder, PendingIntent.getActivity(context, NOTIFICATION_ID, dummy, PendingIntent.FLAG_UPDATE_CURRENT));
        notificationView.setOnClickPendingIntent(R.id.actionLayout, PendingIntent.getActivity(context, NOTIFICATION_ID, dummy, PendingIntent.FLAG_UPDATE_CURRENT));

        toggleIntent = new Intent("com.bambuna.podcastaddict.service.player.toggle");
        toggleIntent.putExtra("episodeId", getCurrentEpisodeId());
        // A paused video, or any video when the pause-video-on-screen-off preference is set, opens
        // the activity instead of toggling. Otherwise the button broadcasts a toggle carrying the
        // episode id.
        if (!audioMode && (!isPlaying || AppPreferences.isPauseVideoWhenScreenOff())) {
            notificationView.setOnClickPendingIntent(R.id.playAction, PendingIntent.getActivity(context, NOTIFICATION_ID, dummy, PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            notificationView.setOnClickPendingIntent(R.id.playAction, PendingIntent.getBroadcast(context, 0, toggleIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        updateNotificationProgressBar(notificationView);

        return notificationView;
    }

    /**
     * Get the notification displayed on the status bar.
     *
     * @param progressUpdateOnly true when only the progress bar needs a refresh
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private Notification getNotification(boolean isPlaying, boolean progressUpdateOnly) {
        Log.d(TAG, "getNotification(" + isPlaying + ", " + progressUpdateOnly + ")");

        Notification notification = null;
        // A progress-only call becomes a full rebuild when the builder is new.
        boolean fullUpdate = !progressUpdateOnly;

        // Returns null when no builder exists and none can be made without a context and episode.
        // Callers pass the result straight to notify or startForeground.
        if (notificationBuilder == null && (context != null) && (currentEpisode != null)) {
            Intent dummy = ActivityHelper.createPlayerIntent(context, getCurrentEpisodeId(), audioMode, !audioMode && !isPlaying, true, false);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, dummy, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder = new NotificationCompat.Builder(context)
                    .setContentIntent(pendingIntent)
                    .setContentTitle("Podcast Addict")
                    .setContentText(currentEpisode.getTitle())
                    .setOngoing(isPlaying)
                    .setDeleteIntent(getStopPlayerIntent())
                    .setVisibility(AppPreferences.getUnitValue())
                    .setCategory(NotificationCompat.CATEGORY_TRANSPORT);

            NotificationPriorityHelper.setNotificationPriority(notificationBuilder, AppPreferences.getPlayerNotificationPriority());
            fullUpdate = true;
        }

        if (notificationBuilder != null) {
            boolean isExpandableNotification = audioMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && AppPreferences.isPlaybackExpandedNotification();
            RemoteViews contentView;
            // The progress-only path updates the bar inside the builder's existing content view.
            // If that update fails, the code falls through to a full rebuild.
            if (!fullUpdate && updateNotificationProgressBar(notificationBuilder.getNotification().contentView)) {
                contentView = null;
            } else {
                notificationBuilder.setSmallIcon(isPlaying ? R.drawable.ic_stat_ic_action_play : R.drawable.ic_stat_ic_action_pause);
                contentView = getNotificationRemoteView(isPlaying, false);
                notificationBuilder.setContent(contentView);
                // setContent() resets the ongoing flag
                notificationBuilder.setOngoing(isPlaying);
                if (isExpandableNotification) {
                    bigRemoteViews = getNotificationRemoteView(isPlaying, true);
                }
            }

            // The built Notification gets the compact and expanded views assigned directly. A
            // progress-only update sets neither, keeping the views already updated in place.
            notification = notificationBuilder.build();
            if (contentView != null) {
                try {
                    notification.contentView = contentView;
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
            }

            if (isExpandableNotification) {
                try {
                    notification.bigContentView = bigRemoteViews;
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
            }
        }

        return notification;
    }

    /**
     * Pending intent to handle the dismiss of the Notification
     */
    private PendingIntent getStopPlayerIntent() {
        // Fires when the user dismisses the notification and broadcasts a stop to the player
        // receiver. FLAG_CANCEL_CURRENT replaces any earlier copy.
        Log.d(TAG, "stopPlayerIntent()");
        Intent intent = new Intent(playerService, PodcastAddictPlayerReceiver.class);
        intent.setAction("com.bambuna.podcastaddict.service.player.stop");
        return PendingIntent.getBroadcast(playerService, NOTIFICATION_ID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    final void play(boolean forceSeekToSameLocation, boolean forceResume) {
        // Accepts only PAUSED, PREPARED or STOPPED with a player, an episode and storage
        // permission. In any other case, and on any throwable, it does a full stop that also shuts
        // the service down.
        Log.d(TAG, "play(" + forceSeekToSameLocation + ")");

        try {
            if (mediaPlayer != null && currentEpisode != null && (playerStatus == PlayerState.PAUSED || playerStatus == PlayerState.PREPARED || playerStatus == PlayerState.STOPPED)
                    && checkPlayAuthorization(streaming)) {
                // Video first reports AWAITING_VIDEO_SURFACE and still goes on to start the player
                // below.
                if (!audioMode) {
                    updatePlayerStatus(PlayerState.AWAITING_VIDEO_SURFACE);
                }

                boolean handled = AppPreferences.isPlayerResumePlaybackWorkaround();
                boolean pausedBackup = isPaused();
                boolean resumePlaybackTriggered = false;
                // The value returned by getPositionToResume() is used throughout as the saved playback
                // position in milliseconds.
                int position = (int) currentEpisode.getPositionToResume();
                // Starting at 0 applies the podcast's offset preference, in seconds. An offset of
                // 30 seeks to 30000 ms.
                if (position == 0) {
                    if (autoFlattrEnabled && flattrDone) {
                        autoFlattrEpisode();
                    }
                    // Podcast offset
                    int podcastOffset = AppPreferences.getPodcastOffset(currentEpisode.getPodcastId()) * 1000;
                    if (podcastOffset > 0) {
                        position += podcastOffset;
                        resumePlaybackTriggered = true;
                    }
                } else if (!forceSeekToSameLocation) { // Rewind on play
                    float rewindDuration = AppPreferences.getAutomaticRewindDuration(currentEpisode.getPodcastId());
                    int playback = (int) ((playbackSpeed == 0 ? 1 : playbackSpeed) * rewindDuration);
                    if (playback > 0) {
                        position = position - playback;
                        if (position < 0) {
                            position = 0;
                        }
                        resumePlaybackTriggered = true;
                    }
                }

                // No seek is made when the workaround defers it or when the position was not
                // adjusted, because onPrepared already sought there. A false result means
                // resumePlayback moved past the end to the next episode, so nothing is started.
                if (handled || !resumePlaybackTriggered || resumePlayback(position, true)) {
                    // The service goes to the foreground before focus is requested. If focus is
                    // denied, the player is not started and the status stays as it was.
                    playerService.startForeground(NOTIFICATION_ID, getNotification(true, false));
                    if (audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        if (streaming) {
                            // Streams get a fresh Wi-Fi lock, and any lock still held is released
                            // first.
                            if (wifiLock != null) { // Remove old Wifi lock before requesting a new one
                                NetworkUtils.releaseWifiLock(wifiLock);
                            }
                            wifiLock = NetworkUtils.acquireWifiLock(context, TAG);
                        }

                        setWakelock();
                        // Starts directly when resuming from pause or when the workaround is off.
                        if (pausedBackup || !handled) {
                            mediaPlayer.start();
                        } else {
                            Log.i(TAG, "Resume playback using the player workaround...");
                            // The workaround mutes the stream, starts the player, waits 1.5 s,
                            // then seeks with stopOnException false, so an IllegalStateException
                            // reaches the outer catch and stops playback. The finally block
                            // unmutes in every case.
                            try {
                                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);

                                mediaPlayer.start();
                                // Let the player kick in before seeking
                                ThreadHelper.sleep(1500L);
                                if (!resumePlayback(position, false)) {
                                    Log.e(TAG, "Resume playback workaround failure...");
                                    return;
                                }
                            } finally {
                                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                            }
                        }

                        // After a real start, the headset flag and retry counter are cleared, the
                        // episode is stored as session data, and PLAYING starts the position
                        // saver.
                        resumeAfterHeadset = false;
                        if (retryCount > 0) {
                            Log.i(TAG, "Streaming playback successfuly resumed (" + retryCount + "/" + MAX_RETRY_COUNT + ")");
                            retryCount = 0;
                        }
                        savePlayingStatus(true);
                        updatePlayerStatus(PlayerState.PLAYING);
                    }
                }
            } else {
                Log.e(TAG, "Failed to start playing. Current status: " + playerStatus);
                stop(true, false, true, true, false);
            }
        } catch (Throwable e) {
            stop(true, false, true, true, false);
        }
    }

    private void setWakelock() {
        Log.d(TAG, "setWakelock()");

        // Audio holds a partial wake lock through the player; video keeps the screen on instead.
        // Without a player, nothing is held.
        if (mediaPlayer != null) {
            wakelockHeld = true;
            if (audioMode) {
                mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
            } else {
                mediaPlayer.setScreenOnWhilePlaying(true);
            }
        }
    }

    private void releaseWakelock() {
        Log.d(TAG, "releaseWakelock()");
        if (mediaPlayer != null) {
            wakelockHeld = false;
            try {
                if (audioMode) {
                    // Wake mode 0 removes the wake lock flags set in setWakelock.
                    mediaPlayer.setWakeMode(context, 0);
                } else {
                    mediaPlayer.setScreenOnWhilePlaying(false);
                }
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
    }

    private boolean resumePlayback(final int position, boolean stopOnException) {
        // A negative position seeks to 0 without marking a resume seek. A position past a known
        // duration moves to the next episode as completed and returns false. Otherwise
        // seekingInProgress lets onSeekComplete check that the seek took effect.
        Log.d(TAG, "resumePlayback(" + position + ", " + duration + ")");

        boolean result = true;

        try {
            if (position < 0) {
                mediaPlayer.seekTo(0);
            } else if ((position > duration) && (duration > 0)) {
                // Position beyond the end: move on to the next episode
                proceedToNextEpisode(true, true);
                result = false;
            } else {
                seekingInProgress = true;
                mediaPlayer.seekTo(position);
            }
        } catch (IllegalStateException e) {
            CrashReporter.logException(e);
            // With stopOnException true, the error is logged and the result stays true. With
            // false, it is rethrown to the caller.
            if (!stopOnException) {
                throw e;
            }
        }

        return result;
    }

    public void headsetUnplugged(boolean unplugged) {
        Log.d(TAG, "headsetUnplugged(" + unplugged + ")");
        // The flag is set even when nothing is playing, so a later focus gain does not start
        // playback.
        if (unplugged && AppPreferences.isPauseWhenHeadsetUnplugged()) {
            resumeAfterHeadset = true;
            if (isPlaying() && (currentEpisode != null)) {
                pause(true);
            }
        }
    }

    public void externalPause() {
        Log.d(TAG, "externalPause()");
        // pause(true) sets resumeAfterHeadset, so a focus gain after an external pause does not
        // resume.
        pause(true);
    }

    /**
     * Toggle playback, or start the given episode
     *
     * @param episodeId the episode to play, -1 for the current one
     */
    public boolean toggleMode(long episodeId, boolean forceReload) {
        Log.d(TAG, "toggleMode(" + episodeId + ", " + forceReload + ")");
        boolean result = true;
        resetResumePlayingFlags();
        // An episode counts as new when none is loaded or a different, explicit id is given. -1
        // means "the current one". With episode 5 loaded, toggleMode(7, …) is new, while
        // toggleMode(-1, …) or toggleMode(5, …) toggles.
        boolean isNewEpisode = currentEpisode == null || (getCurrentEpisodeId() != episodeId && episodeId != -1);
        Log.e(TAG, "mediaplayer: " + (mediaPlayer != null) + ", isNewEpisode: " + isNewEpisode);

        // A new episode, or a current one whose player was released, goes through startPlaying,
        // which stops the previous playback and starts only when forceReload is true.
        if ((mediaPlayer == null) || isNewEpisode) {
            if (isNewEpisode) {
                changeCurrentEpisode(episodeId);
                retryCount = 0;
            }
            startPlaying(true, forceReload);
        } else {
            // Returns false only when this call paused playback. Resuming uses play(false, false),
            // so the automatic rewind applies.
            if (isPlaying()) {
                this.pause(true);
                result = false;
            } else {
                this.play(false, false);
            }
        }

        return result;
    }

    /**
     * Allow to change the current episode to play
     *
     * @param episodeId: the new episode to play
     */
    public void changeCurrentEpisode(long episodeId) {
        Log.d(TAG, "changeCurrentEpisode(" + episodeId + ")");
        // The episode is staged in nextEpisode for the next startPlaying, and the playlist
        // switches to the list type matching its media. -1, or an id that cannot be loaded, leaves
        // nextEpisode null, so startPlaying uses the playlist's current episode.
        if (episodeId != -1) {
            nextEpisode = EpisodeHelper.getEpisode(episodeId);

            if (nextEpisode != null) {
                boolean audioMode = EpisodeHelper.isAudio(nextEpisode);
                playlistManager.switchType(audioMode ? PlaylistType.PLAYLIST_AUDIO : PlaylistType.PLAYLIST_VIDEO);
                if (playlistManager.removeById(episodeId)) {
                    playerService.sendPlaybackState(EpisodeHelper.getEpisodeId(nextEpisode), getPlayerStatus(false));
                }
            }
        } else {
            nextEpisode = null;
        }
    }

    public boolean changeTrack(int offset) {
        Log.d(TAG, "changeTrack(" + offset + ")");
        long episodeId;
        // Shuffle picks a random id. Repeat-all moving forward from the last entry wraps to the
        // first, unless that is the current episode. Otherwise the episode at the offset is used,
        // and -1 means none.
        if (AppPreferences.isPlaybackShuffle()) {
            episodeId = playlistManager.getRandomEpisode(getCurrentEpisodeId());
        } else if ((AppPreferences.getPlayerLoopMode() == RepeatMode.ALL) && (offset > 0) && playlistManager.isAtLast()) {
            episodeId = playlistManager.getFirstId();
            if (currentEpisode != null && episodeId == currentEpisode.getKey()) {
                episodeId = -1;
            }
        } else {
            Episode episode = playlistManager.getEpisodeAtOffset(offset);
            if (episode != null) {
                episodeId = episode.getKey();
            } else {
                episodeId = -1;
            }
        }
        boolean result;
        if (episodeId != -1) {
            // Passing isPlaying() as forceReload starts the new episode only when something was
            // playing.
            toggleMode(episodeId, isPlaying());
            result = true;
        } else {
            result = false;
        }

        // The state is sent even when no episode was found, with id -1.
        playerService.sendPlaybackState(episodeId, getPlayerStatus(false));

        return result;
    }

    /**
     * @param episodeId the episode to stop, -1 for the current one
     * @return true if the episode was stopped
     */
    public boolean stopSpecificEpisode(long episodeId) {
        Log.d(TAG, "stopSpecificEpisode(" + episodeId + ")");
        boolean result = false;
        resetResumePlayingFlags();

        // -1 matches the current episode. A buffering player is stopped on a background thread so
        // the caller is not blocked by the stop.
        if ((mediaPlayer != null) && (currentEpisode != null) && ((episodeId == -1) || (currentEpisode.getKey() == episodeId))) {
            if (isBuffering()) { // Do not block the UI while buffering
                stopAsync();
            } else {
                stop(true, false, true, true, false);
            }
            result = true;
        } else if (mediaPlayer == null) {
            updatePlayerStatus(PlayerState.STOPPED);
        }

        return result;
    }

    public void registerReceivers() {
        Log.d(TAG, "registerReceiver()");
        try {
            // Registers the media button receiver, the headset plug receiver and, on 4.0 and
            // later, the SCO state receiver, all at high priority.
            audioManager.registerMediaButtonEventReceiver(getMediaButtonComponent());
            IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            playerService.registerReceiver(headsetReceiver, filter);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                IntentFilter bluetoothfilter = new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
                bluetoothfilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
                playerService.registerReceiver(bluetoothReceiver, bluetoothfilter);
            }

            // For audio, an absent widget or one that fails to activate is rebuilt and then
            // activated with the current episode.
            if (audioMode && ((lockScreenWidget == null) || !lockScreenWidget.activate(currentEpisode))) {
                initLockScreenWidgetHandler();
                if (lockScreenWidget != null) {
                    lockScreenWidget.activate(currentEpisode);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "registerReceiver()", e);
            CrashReporter.logException(e);
        }
    }

    private void initLockScreenWidgetHandler() {
        Log.d(TAG, "initLockScreenWidgetHandler()");
        // When the preference is off, the field is left as it was, and may stay null.
        if (AppPreferences.isLockScreenWidgetEnabled()) {
            lockScreenWidget = new LockScreenController(context, audioManager, getMediaButtonComponent());
        }
    }

    public void unregisterReceivers() {
        Log.d(TAG, "unRegisterReceiver()");
        try {
            // The widget is deactivated and dropped in every case.
            if (lockScreenWidget != null) {
                lockScreenWidget.deactivate();
                lockScreenWidget = null;
            }
        } catch (Exception e) {
            // ignore
        }

        // With the high-priority preference, the receivers stay registered, matching their
        // registration in the constructor.
        if (!AppPreferences.isMediaButtonHighPriority()) {
            try {
                audioManager.unregisterMediaButtonEventReceiver(getMediaButtonComponent());
            } catch (Exception e) {
                CrashReporter.logException(e);
            }

            try {
                playerService.unregisterReceiver(headsetReceiver);
            } catch (Exception e) {
                // Receiver may not be registered
            }

            try {
                playerService.unregisterReceiver(bluetoothReceiver);
            } catch (Exception e) {
                // Receiver may not be registered
            }
        }
    }

    private void pause(final boolean releaseWakelock) {
        Log.d(TAG, "pause(" + releaseWakelock + ")");
        // The parameter only marks a user pause through resumeAfterHeadset; the wake lock is
        // released in both cases.
        if (releaseWakelock) {
            resumeAfterHeadset = true;
        }

        // The saver is cancelled before the final save so a periodic run cannot write an older
        // position afterwards.
        cancelPositionSaver();
        savePositionAt(getCurrentPosition(), false, false);
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }

        savePlayingStatus(false);
        boolean hidePausedNotification = AppPreferences.isHidePausedPlayerNotif();
        // stopForeground(false) keeps the notification but lets the service be stopped. When the
        // preference hides paused notifications, it is removed.
        if (!AppPreferences.isMediaButtonHighPriority()) {
            playerService.stopForeground(hidePausedNotification);
        }

        if (!hidePausedNotification) {
            try {
                notificationManager.notify(NOTIFICATION_ID, getNotification(false, false));
            } catch (Exception e) {
                // ignore
            }
        }

        if (streaming) {
            NetworkUtils.releaseWifiLock(wifiLock);
            wifiLock = null;
        }
        releaseWakelock();
        // PAUSED is set last, so the lock screen and broadcasts receive the saved position and
        // final state.
        updatePlayerStatus(PlayerState.PAUSED);
    }

    public void savePositionPeriodically() {
        // Saves only while the saver future is live, marked as a periodic save so the stored
        // position never moves backward. It refreshes the notification progress unless the bar is
        // disabled.
        if (positionSaver != null && positionSaverFuture != null && !positionSaverFuture.isCancelled()) {
            savePositionAt(getCurrentPosition(), !AppPreferences.isDisablePlayerNotificationProgressBar(), true);
        }
    }

    /**
     * Save the current position
     *
     * @param episodeCompleted true to reset the saved position to the beginning
     */
    public void saveCurrentPosition(boolean episodeCompleted, boolean updateNotification) {
        Log.d(TAG, "saveCurrentPosition(" + episodeCompleted + ", " + updateNotification + ")");
        // A completed episode is saved at 0 so it restarts next time. An out-of-range position is
        // only logged, and savePositionAt ignores negatives, such as the -1 reported outside the
        // playable states.
        int position = 0;
        try {
            if ((mediaPlayer != null) && (currentEpisode != null)) {
                if (!episodeCompleted) {
                    position = getCurrentPosition();
                }

                // On completion, autoFlattrEpisode runs when auto-flattr is on and skipSilenceDone
                // was set, that is, a 100 percent preference.
                if (episodeCompleted && autoFlattrEnabled && skipSilenceDone) {
                    autoFlattrEpisode();
                }

                if ((!episodeCompleted) && ((position <= 0) || (position >= duration))) {
                    Log.e(TAG, "saveCurrentPosition (" + episodeCompleted + ", " + position + ", " + duration + ") - " + MiscUtils.getStackTraceString());
                }
                savePositionAt(position, updateNotification, false);
            }
        } catch (Exception e) {
            Log.e("PlayerTask.saveCurrentPosition()", MiscUtils.getErrorMessage(e));
            CrashReporter.logException(e);
        }
    }

    /**
     * Post treatment of the episode that just stopped
     */
    private void saveEpisodePosition(final long episodeId, final boolean audioModeBackup, final boolean streamingBackup, final boolean hasNextEpisode) {
        // The id, mode and streaming flags are passed in because stop has already cleared the
        // fields they came from. CompletedPostTreatmentRunnable runs on a low-priority thread.
        ThreadHelper.startThreadWithPriority(new CompletedPostTreatmentRunnable(this, episodeId, streamingBackup, audioModeBackup, hasNextEpisode), Thread.MIN_PRIORITY);
    }

    private void saveDuration() {
        Log.d(TAG, "saveDuration()");
        if (mediaPlayer != null && currentEpisode != null) {
            // The auto-flattr threshold is recomputed after the duration is stored, since it is
            // derived from the episode's duration.
            EpisodeHelper.updateEpisodeDuration(currentEpisode, duration);
            updateAutoFlattrSettings();
        }
    }

    public void release(boolean episodeCompleted, boolean shutDownService, boolean clearEpisode, boolean keepNotification) {
        Log.d(TAG, "release(" + episodeCompleted + ", " + shutDownService + ", " + clearEpisode + ")");
        // Held for the whole teardown so onPrepared cannot touch a player that is being released.
        playerLock.lock();
        try {
            long startTime = System.currentTimeMillis();
            // Session data is cleared first, so a teardown is never stored as a playing session.
            if (currentEpisode != null) {
                savePlayingStatus(false);
            }

            Log.d(TAG, "release - Episode playing status saved in " + (System.currentTimeMillis() - startTime) + "ms");

            long startTime2 = System.currentTimeMillis();
            if (wifiLock != null) {
                NetworkUtils.releaseWifiLock(wifiLock);
                wifiLock = null;
            }

            Log.d(TAG, "release - Wifi unlocked in " + (System.currentTimeMillis() - startTime2) + "ms");

            long startTime3 = System.currentTimeMillis();
            // A service shutdown goes through freeResources, which also releases the player with
            // notification handling. Otherwise releaseMediaPlayer(false, …) leaves the
            // notification and status as they are.
            if (shutDownService) {
                freeResources(episodeCompleted, true, clearEpisode, keepNotification);
            } else {
                releaseMediaPlayer(shutDownService, keepNotification);
            }

            Log.d(TAG, "release - Resources released in " + (System.currentTimeMillis() - startTime3) + "ms");

            // Runs in both branches, so currentEpisode is null after every release, whatever
            // clearEpisode says.
            resetPlayerVariables(true);
        } finally {
            playerLock.unlock();
        }
    }

    final void resetPlayerVariables(boolean createNewCounter) {
        Log.d(TAG, "resetPlayerVariables()");
        // Clears every per-episode field so the next startPlaying begins clean. The notification
        // builder is dropped so the next episode's content intent and text are built new.
        synchronized (episodeLock) {
            currentEpisode = null;
            currentPodcast = null;
        }
        audioMode = true;
        useCustomPlayer = false;
        skippedDurationAtEnd = 0;
        currentUri = null;
        bufferedPercent = 0;
        duration = 0;
        autoFlattrEnabled = false;
        flattrThreshold = -1;
        flattrDone = false;
        skipSilenceDone = false;
        seekingInProgress = false;
        if (createNewCounter) {
            pendingSeekCount = new AtomicInteger(0);
        }
        notificationBuilder = null;
        bigRemoteViews = null;
    }

    private void releaseMediaPlayer(boolean updateNotification, boolean keepNotification) {
        Log.d(TAG, "releaseMediaPlayer(" + updateNotification + ")");
        playerLock.lock();
        try {
            if (updateNotification) {
                // Keeping the notification takes keepNotification plus either the high-priority
                // preference or visible paused notifications. The service leaves the foreground
                // and the paused notification is posted again.
                if (keepNotification && (AppPreferences.isMediaButtonHighPriority() || !AppPreferences.isHidePausedPlayerNotif())) {
                    // Keep the notification alive.
                    try {
                        playerService.stopForeground(false);
                        if (notificationManager == null) {
                            notificationManager = (NotificationManager) playerService.getSystemService(Context.NOTIFICATION_SERVICE);
                            CrashReporter.logException(new Exception("Trying to keep the player notification alive but Notification Manager was null. Workaround success => " + (notificationManager == null)));
                        }
                        if (notificationManager != null) {
                            notificationManager.notify(NOTIFICATION_ID, getNotification(false, false));
                        }
                    } catch (Exception e) {
                        CrashReporter.logException(e);
                    }
                } else {
                    playerService.stopForeground(true);
                    cancelNotification();
                }
            }
            if (mediaPlayer != null) {
                try {
                    releaseWakelock();
                    // Wake lock, display and effect session are let go before reset and release,
                    // because each needs a live player. On failure, the reset and release are
                    // tried once more with errors ignored.
                    if (!audioMode) {
                        mediaPlayer.setDisplay(null);
                    }
                    if (!useCustomPlayer) {
                        disableSoundEffects();
                    }
                    Log.d(TAG, "releaseMediaPlayer() - reset mediaplayer");
                    mediaPlayer.reset();
                    Log.d(TAG, "releaseMediaPlayer() - release mediaplayer");
                    mediaPlayer.release();
                } catch (Exception e) {
                    Log.d(TAG, "releaseMediaPlayer()", e);
                    if (mediaPlayer != null) {
                        try {
                            disableSoundEffects();
                            mediaPlayer.reset();
                            mediaPlayer.release();
                        } catch (Exception e2) {
                            // ignore
                        }
                    }
                }
                // Cleared whether or not the release succeeded, so the next initMediaPlayer builds
                // a new player.
                mediaPlayer = null;
            }
            if (updateNotification) {
                updatePlayerStatus(PlayerState.STOPPED);
            }
        } finally {
            playerLock.unlock();
        }
    }

    public void cancelNotification() {
        Log.d(TAG, "cancelNotification()");
        if (notificationManager != null) {
            try {
                notificationManager.cancel(NOTIFICATION_ID);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    public void freeResources(boolean episodeCompleted, boolean shutDownService, boolean clearEpisode, boolean keepNotification) {
        Log.d(TAG, "freeResources(" + episodeCompleted + ", " + shutDownService + ", " + clearEpisode + ")");
        // Gives up audio focus, releases the player, with notification handling only when shutting
        // down, and unregisters receivers. The played-state update below runs in every case.
        audioManager.abandonAudioFocus(this);

        releaseMediaPlayer(shutDownService, keepNotification);
        unregisterReceivers();
        long episodeId = playlistManager.getCurrentId();

        // For a completed current episode: an empty playlist marks -1. With automatic dequeue, and
        // unless the sleep timer stops at this episode's end, the episode at offset -1 is marked
        // instead.
        if (episodeCompleted && (currentEpisode != null) && (currentEpisode.getKey() == episodeId)) {
            if (playlistManager.isCurrentEmpty()) {
                episodeId = -1;
            } else if (AppPreferences.isAutomaticDequeue(currentEpisode.getPodcastId())) {
                // Do not dequeue the current episode if the sleep timer stops at the end of it
                if (!isSleepTimerEnabled() || !isStopWhenEpisodeEnds()) {
                    Episode episodeToDequeue = playlistManager.getEpisodeAtOffset(-1);
                    if (episodeToDequeue != null) {
                        episodeId = episodeToDequeue.getKey();
                    }
                }
            }
        }

        ActivityHelper.setEpisodePlayedState(context, episodeId, EpisodeHelper.isAudioEpisodeId(episodeId));

        // Clearing the episode is optional here, but release's resetPlayerVariables clears it
        // afterwards anyway.
        if (shutDownService) {
            Log.e(TAG, "freeResources()->stopService(" + clearEpisode + ")");
            if (clearEpisode) {
                synchronized (episodeLock) {
                    currentEpisode = null;
                }
            }
            playerService.shutDownService();
        }
    }

    void stopCurrentAndStartNext(boolean savePosition, boolean episodeCompleted, long episodeId) {
        Log.d(TAG, "stopCurrentAndStartNext(" + savePosition + ", " + episodeCompleted + ", " + episodeId + ")");
        // Id, mode and streaming are captured before stop, because stop clears them through
        // resetPlayerVariables.
        boolean hasNextEpisode = episodeId != -1;
        long currentEpisodeId = getCurrentEpisodeId();
        boolean audioModeBackup = audioMode;
        boolean streamingBackup = streaming;
        // With no next episode, the stop is forced, which shuts the service down and clears
        // everything. With one, the notification is kept so it survives the switch.
        stop(savePosition, episodeCompleted, !hasNextEpisode, !hasNextEpisode, hasNextEpisode);

        // jumpToEpisode moves the playlist and supplies nextEpisode. Null means the jump failed.
        boolean episodeMoved = hasNextEpisode && (nextEpisode = playlistManager.jumpToEpisode(episodeId)) != null;

        // Completed episodes get post treatment, except when the sleep timer stops at the end or
        // repeat-one is replaying the same episode.
        if (episodeCompleted && (!isSleepTimerEnabled() || !isStopWhenEpisodeEnds()) && AppPreferences.getPlayerLoopMode() != RepeatMode.ONE) {
            saveEpisodePosition(currentEpisodeId, audioModeBackup, streamingBackup, hasNextEpisode);
        } else if (!hasNextEpisode) {
            if (playlistManager.isCurrentEmpty()) {
                EventBroadcaster.releasePlayer(context);
            } else {
                playerService.sendEpisodeState(playlistManager.getCurrentEpisode(), getPlayerStatus(false));
            }
        }

        if (hasNextEpisode) {
            retryCount = 0;
            // A failed jump shuts the service down under playerLock instead of playing.
            if (episodeMoved) {
                startPlaying(false, true);
            } else {
                playerLock.lock();
                try {
                    freeResources(episodeCompleted, true, true, false);
                } finally {
                    playerLock.unlock();
                }
            }
        } else {
            // With nothing next, the sleep timer ends without a toast and the notification is
            // removed.
            disableSleepTimer(true);
            cancelNotification();
        }
    }

    final void stop(boolean savePosition, boolean episodeCompleted, boolean forceStop, boolean clearEpisode, boolean keepNotification) {
        Log.d(TAG, "stop(" + savePosition + ", " + episodeCompleted + ", " + forceStop + ", " + clearEpisode + ")");
        // The saver is cancelled before the final save so it cannot overwrite it.
        cancelPositionSaver();
        if (mediaPlayer != null) {
            if (savePosition) {
                saveCurrentPosition(episodeCompleted, true);
            }
            // A completed, unforced stop skips player.stop(), since the player has already
            // finished. Forced stops, or interruptions during PLAYING, stop the player and release
            // the Wi-Fi lock for streams.
            if (forceStop || (!episodeCompleted && isPlaying())) {
                try {
                    mediaPlayer.stop();
                    Log.d(TAG, "Player stopped");
                } catch (Exception e) {
                    Log.e(TAG, "Failed to stop the mediaplayer", e);
                }

                if (streaming) {
                    NetworkUtils.releaseWifiLock(wifiLock);
                    wifiLock = null;
                }
            }
        }
        // release runs in every case, and forceStop becomes its shutDownService flag.
        release(episodeCompleted, forceStop, clearEpisode, keepNotification);
    }

    /**
     * Decide whether the episode can be considered as fully played
     */
    private boolean considerDonePlaying(long position) {
        // Done when under 1.2 percent remains, when no more than the speed-scaled window remains,
        // or when the end is reached. With 600000 ms and position 590000 at 1.0x, 10000 ≤ 11000 so
        // it is done. With 3600000 and 3560000, 1.11 percent remains, so it is also done.
        long adjustedPosition = skippedDurationAtEnd + position;
        double percent = 100.0 - getPercentPlayed(adjustedPosition);
        long remaining = duration - adjustedPosition;
        Log.d(TAG, "considerDonePlaying(" + position + ", +" + skippedDurationAtEnd + ", " + duration + " => " + percent + "% / " + (remaining / 1000.0) + "s)");
        return (percent < 1.2) || (remaining <= (EPISODE_END_DETECTION_THRESHOLD * playbackSpeed)) || ((adjustedPosition >= duration) && (duration > 0));
    }

    private double getPercentPlayed(long position) {
        // An unknown duration counts as 100 percent played, so considerDonePlaying treats the
        // episode as finished.
        return duration > 0 ? ((100.0 * position) / duration) : 100.0;
    }

    @Override
    public void onCompletion(final MediaPlayer mp) {
        boolean donePlaying = true;
        Log.d(TAG, "onCompletion(" + playerStatus + ", " + errorOccurred + ", " + streaming + ")");

        if (mediaPlayer != null) {
            PlayerState statusBackup = playerStatus;
            // The saved position is read before anything changes. The larger of the live and saved
            // positions is used because the live one is -1 outside the playable states.
            long positionToResumeBackup = currentEpisode == null ? -1 : currentEpisode.getPositionToResume();
            int position = -1;
            boolean savePosition;
            try {
                if (currentEpisode != null) {
                    position = getCurrentPosition();
                    if (position >= -1) {
                        donePlaying = considerDonePlaying(Math.max(position, positionToResumeBackup));
                    }
                }
                savePosition = true;
            } catch (Throwable e) {
                CrashReporter.logException(e);
                savePosition = false;
                donePlaying = false;
            }

            updatePlayerStatus(PlayerState.STOPPED);
            Log.d(TAG, "onCompletion() - done playing: " + donePlaying);

            // An early completion is reported and, for streams, restarted through
            // retryStreamingPlayback. In that case the method returns before errorOccurred is
            // cleared.
            if (!donePlaying) {
                try {
                    CrashReporter.logException(new Exception("Player onCompletion called before the end, isStreaming: " + streaming + ", isBuffering: " + buffering + ", isAudio: " + audioMode + ", Episode: " + currentEpisode.getTitle() + ", currentPosition: " + position + ", episodePositionToResume: " + positionToResumeBackup + ", duration: " + duration + ", previousStatus: " + statusBackup.name()));
                } catch (Throwable e) {
                    CrashReporter.logException(e);
                }

                if (retryStreamingPlayback()) {
                    return;
                }
            }
            retryCount = 0;

            // An unfinished episode moves on only with the skip-streamed-episode preference.
            // Otherwise playback stops here and the player is kept.
            if (donePlaying || (!donePlaying && AppPreferences.isSkipStreamedEpisodeWhenNoConnection())) {
                proceedToNextEpisode(savePosition, donePlaying);
            }
        } else {
            updatePlayerStatus(PlayerState.STOPPED);
        }
        errorOccurred = false;
    }

    private boolean retryStreamingPlayback() {
        Log.d(TAG, "retryStreamingPlayback()");
        boolean retried;
        // Restarts only for streams with the network allowed and while the incremented count is
        // still below MAX_RETRY_COUNT. The current episode is re-staged, so startPlaying resumes
        // from its saved position.
        if (streaming && NetworkUtils.isNetworkAllowed(playerService, 3) && ++retryCount < MAX_RETRY_COUNT) {
            CrashReporter.logException(new Exception("Resuming streaming playback " + retryCount + "/" + MAX_RETRY_COUNT));
            nextEpisode = currentEpisode;
            if (nextEpisode == null) {
                nextEpisode = playlistManager.getCurrentEpisode();
            }
            startPlaying(true, true);
            retried = true;
        } else {
            if (retryCount >= MAX_RETRY_COUNT) {
                CrashReporter.logException(new Exception("Fail to resume streaming playback. Max retry reached..."));
                retryCount = 0;
            }
            retried = false;
        }
        return retried;
    }

    private void proceedToNextEpisode(boolean savePosition, boolean episodeCompleted) {
        long episodeId = -1;
        long currentEpisodeId = getCurrentEpisodeId();
        Log.d(TAG, "proceedToNextEpisode(" + savePosition + ", " + episodeCompleted + ", " + currentEpisodeId + ")");

        // A sleep timer that stops at the episode's end leaves the id at -1, so
        // stopCurrentAndStartNext stops playback. Otherwise repeat-one, shuffle, play-first and
        // play-next are tried in that order.
        if (!isSleepTimerEnabled() || !isStopWhenEpisodeEnds()) {
            if (AppPreferences.getPlayerLoopMode() == RepeatMode.ONE) {
                Log.d(TAG, "proceedToNextEpisode(Loop.one)");
                episodeId = currentEpisodeId;
            } else if (AppPreferences.isPlaybackShuffle()) {
                Log.d(TAG, "proceedToNextEpisode(Shuffle)");
                episodeId = playlistManager.getRandomEpisode(currentEpisodeId);
            } else if (AppPreferences.isPlayFirstInPlaylist()) {
                Log.d(TAG, "proceedToNextEpisode(PlayFirst)");
                long firstId = playlistManager.getFirstId();
                // Play-first would replay the episode that just ended, so it falls back to the
                // next one.
                if (firstId != -1 && firstId == currentEpisodeId) { // Avoid loop
                    episodeId = getNextEpisodeId();
                } else {
                    episodeId = firstId;
                }
            } else {
                Log.d(TAG, "proceedToNextEpisode(PlayNext)");
                long nextId = getNextEpisodeId();
                // Repeat-all wraps to the first episode when there is no next one, unless that is
                // the current episode. With a playlist of A then B, ending B wraps to A.
                if ((nextId == -1) && (AppPreferences.getPlayerLoopMode() == RepeatMode.ALL)) {
                    Log.d(TAG, "proceedToNextEpisode(PlayAll)");
                    nextId = playlistManager.getFirstId();
                    if (nextId != currentEpisodeId) { // Avoid loop
                        episodeId = nextId;
                    }
                } else {
                    episodeId = nextId;
                }
            }
        }

        stopCurrentAndStartNext(savePosition, episodeCompleted, episodeId);
    }

    private long getNextEpisodeId() {
        long episodeId = playlistManager.getNextId();
        Log.d(TAG, "getNextEpisodeId(" + episodeId + ")");
        return episodeId;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Return the current position of the playback, -1 when not available
     */
    public int getCurrentPosition() {
        // Returns -1 unless the status is PAUSED, PLAYING, PREPARED or SEEKING, and also when the
        // player call fails. Callers treat -1 as unknown.
        int currentPosition = -1;
        Log.d(TAG, "getCurrentPosition()");

        if (mediaPlayer != null) {
            try {
                switch (playerStatus) {
                    case PAUSED:
                    case PLAYING:
                    case PREPARED:
                    case SEEKING:
                        try {
                            currentPosition = mediaPlayer.getCurrentPosition();
                        } catch (Exception e) {
                            Log.e(TAG, "Failed to retrieve current position: " + MiscUtils.getErrorMessage(e));
                            CrashReporter.logException(e);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // ignore
            }
        }
        return currentPosition;
    }

    public int getBufferedPosition() {
        // Converts the buffered percent into milliseconds. 40 percent of 1800000 gives 720000.
        // Local files report 0.
        return streaming ? bufferedPercent * duration / 100 : 0;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Log.d(TAG, "onBufferingUpdate(" + percent + ")");
        this.bufferedPercent = percent;
    }

    public long getCurrentEpisodeId() {
        return currentEpisode != null ? currentEpisode.getKey() : -1;
    }

    public boolean isCurrentEpisode(long episodeId) {
        return getCurrentEpisodeId() == episodeId;
    }

    public void savePositionAt(int position, boolean updateNotification, boolean savePositionThreadOnly) {
        Log.d(TAG, "saveCurrentPosition(" + position + ", " + updateNotification + ", " + savePositionThreadOnly + ")");
        if (currentEpisode != null) {
            // Periodic saves skip positions at or before the stored one. Other saves write any
            // changed, non-negative position.
            if (savePositionThreadOnly && position <= currentEpisode.getPositionToResume()) {
                Log.d(TAG, "saveCurrentPosition() - skipping automatic backup - " + currentEpisode.getPositionToResume() + " / " + position);
            } else if (position >= 0 && position != currentEpisode.getPositionToResume()) {
                currentEpisode.setPositionToResume(position);

                // The auto-flattr action runs once playback passes the threshold, when it is
                // enabled and neither percentage extreme applies.
                if (autoFlattrEnabled && !flattrDone && !skipSilenceDone && flattrThreshold > 0 && position > flattrThreshold) {
                    autoFlattrEpisode();
                }

                try {
                    PodcastAddictApplication.getInstance().getDatabase().updateEpisodePosition(currentEpisode.getKey(), position);
                } catch (Exception e) {
                    // ignore
                }

                // The notification is refreshed only for audio, and only when it should exist:
                // active, preparing, or paused with visible paused notifications. The widget
                // position is updated as well.
                if (updateNotification) {
                    try {
                        if (audioMode) {
                            boolean notificationExist = isPlaying() || (playerStatus == PlayerState.PREPARING) || (playerStatus == PlayerState.PREPARED);
                            boolean isPaused = isPaused();
                            if (notificationExist || (isPaused && !AppPreferences.isHidePausedPlayerNotif())) {
                                notificationManager.notify(NOTIFICATION_ID, getNotification(isPlaying(), true));
                            }
                        }

                        updateWidgetPosition(position);
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }
    }

    private void updateWidgetPosition(int position) {
        // Uses the episode's stored duration, not the duration field from the player.
        EventBroadcaster.updateWidgetPosition(context, currentEpisode.getDuration(), position);
        EventBroadcaster.playbackProgress(context, currentEpisode.getDuration(), position);
    }

    /**
     * Store whether the current episode is playing so that it can be resumed later on
     */
    public void savePlayingStatus(boolean playing) {
        Log.d(TAG, "savePlayingStatus(" + playing + ")");
        // Session data holds the current episode while playing and null otherwise.
        application.setSessionData(playing ? currentEpisode : null);
    }

    /**
     * Allow to jump backward or forward of a predetermined number of seconds
     *
     * @param positive: true => move forward of X seconds / else backward.
     */
    public boolean jumpTo(boolean positive) {
        Log.d(TAG, "jumpTo(" + positive + ")");
        boolean result = true;
        long podcastId = -1;
        if (currentPodcast != null) {
            podcastId = currentPodcast.getKey();
        }
        // The jump preferences are in seconds, and only the backward one is negated. A 15 backward
        // jump gives -15000, so from 10000 the position clamps to 0.
        int offset = (positive ? AppPreferences.getJumpForward(podcastId) : AppPreferences.getJumpBackward(podcastId) * -1) * 1000;

        // Returns false when the position is unknown or when a forward jump passes the end. That
        // jump finishes the episode and moves on.
        int position = getCurrentPosition();
        if (position == -1) {
            result = false;
        } else {
            position += offset;
            if (offset < 0) {
                if (position < 0) {
                    position = 0;
                }
                seekTo(position);
            } else if (position < duration) {
                seekTo(position);
            } else {
                proceedToNextEpisode(true, true);
                result = false;
            }

            if (!isPlaying()) {
                EventBroadcaster.playerPositionUpdate(context);
            }

            // Same re-register-and-retry-once pattern as updateLockScreenWidget.
            if (lockScreenWidget != null && !lockScreenWidget.setPlaybackState(isPlaying(), position, playbackSpeed)) {
                registerReceivers();
                lockScreenWidget.setPlaybackState(isPlaying(), position, playbackSpeed);
            }
        }

        return result;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Log.d(TAG, "onSeekComplete(" + seekingInProgress + ", " + (mp == null ? "null" : (Object) Integer.valueOf(mp.getCurrentPosition())) + ", " + (mp == null ? "null" : (Object) Integer.valueOf(mp.getDuration())) + ")");
        // Restores the status saved before a streaming seek.
        if (playerStatus == PlayerState.SEEKING) {
            updatePlayerStatus(seekPreviousStatus);
        }

        if (seekingInProgress) {
            seekingInProgress = false;
            // The resume seek did not apply: try again
            if ((mp != null) && (mp.getCurrentPosition() <= 0) && currentEpisode != null && currentEpisode.getPositionToResume() > 0 && currentEpisode.getDuration() > 0 && currentEpisode.getPositionToResume() < currentEpisode.getDuration()) {
                Log.d(TAG, "DEBUG - onSeekComplete() - Try to fix resuming Error...");
                resumePlayback((int) currentEpisode.getPositionToResume(), false);
            }
        } else if (mp != null) {
            try {
                // A user seek saves the new position and refreshes the notification.
                savePositionAt(mp.getCurrentPosition(), true, false);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
    }

    private void seekToAsync(int position) {
        Log.d(TAG, "seekToAsync(" + position + ")");
        // The single worker runs seeks in order. Negative positions are dropped.
        if ((mediaPlayer != null) && (position >= 0)) {
            threadExecutor.submit(new SeekRunnable(this, position));
        }
    }

    public void seekTo(int position) {
        Log.d(TAG, "seekTo(" + position + ")");

        if ((mediaPlayer != null) && (currentEpisode != null)) {
            try {
                // Before preparation ends, the position is stored and seekPending set, so
                // onPrepared seeks there and starts. prepare() itself acts only in INITIALIZING.
                if ((playerStatus == PlayerState.INITIALIZED) || (playerStatus == PlayerState.INITIALIZING) || (playerStatus == PlayerState.PREPARING)) {
                    currentEpisode.setPositionToResume(position);
                    seekPending = true;
                    prepare();
                } else if (position >= 0) {
                    // onSeekComplete is only relied upon while streaming
                    if (streaming && playerStatus != PlayerState.SEEKING) {
                        seekPreviousStatus = playerStatus;
                        updatePlayerStatus(PlayerState.SEEKING);
                    }
                    seekToAsync(position);
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    public boolean isReadyToPlay() {
        // ERROR counts as ready.
        return ((playerStatus == PlayerState.PAUSED) || (playerStatus == PlayerState.STOPPED) || (playerStatus == PlayerState.PREPARED) || (playerStatus == PlayerState.ERROR));
    }

    public boolean isPlaying() {
        return (playerStatus == PlayerState.PLAYING);
    }

    public boolean isPaused() {
        return (playerStatus == PlayerState.PAUSED);
    }

    public boolean isStopped() {
        return (playerStatus == PlayerState.STOPPED);
    }

    public void stopPlayback() {
        stop(true, false, true, true, false);
    }

    public boolean isBuffering() {
        // SEEKING also counts as buffering, but only while a player exists.
        return (mediaPlayer != null) && (buffering || (playerStatus == PlayerState.SEEKING));
    }

    public PlayerState getPlayerStatus(boolean sendState) {
        if (sendState) {
            playerService.sendEpisodeState(currentEpisode, playerStatus);
        }

        return playerStatus;
    }

    public int enqueue(Map<PlaylistType, List<Long>> positionMap, boolean silentMode) {
        Log.d(TAG, "enqueue()");
        // Must be read before adding, since adding makes the playlist non-empty. Playback starts
        // automatically only when the preference is on and the list was empty.
        boolean startPlayback = AppPreferences.isAutomaticPlay() && playlistManager.isCurrentEmpty();

        int episodeInserted = playlistManager.addEpisodes(positionMap).size();
        // Silent mode adds episodes without starting playback or notifying.
        if (!silentMode && (episodeInserted > 0)) {
            if (startPlayback) {
                retryCount = 0;
                startPlaying(true, true);
            }

            playerService.sendPlaybackState(EpisodeHelper.getEpisodeId(currentEpisode), getPlayerStatus(false));
            EventBroadcaster.updateWidget(context, currentEpisode, isPlaying(), isBuffering());
        }

        return episodeInserted;
    }

    public void dequeue(List<Long> episodeIdList, boolean silentMode) {
        Log.d(TAG, "dequeue()");

        if ((episodeIdList != null) && !episodeIdList.isEmpty()) {
            long currentId = EpisodeHelper.getEpisodeId(currentEpisode);
            // When the list contains the current episode: stop it fully, update the playlist, then
            // start the new current episode, playing only if the removed one was playing.
            if ((currentId != -1) && episodeIdList.contains(currentId)) {
                boolean playing;
                if (mediaPlayer != null) {
                    playing = isPlaying();
                    stopPlayback();
                } else {
                    playing = false;
                }
                playlistManager.enqueueEpisodes(episodeIdList, silentMode);
                retryCount = 0;
                startPlaying(false, playing);
            } else {
                playlistManager.enqueueEpisodes(episodeIdList, silentMode);
            }

            if (false) {
                ((VideoCastManager) null).clearContext(context);
            }

            // Refreshes the played state when the playlist's current episode has changed.
            if (currentId != playlistManager.getCurrentId()) {
                ActivityHelper.setEpisodePlayedState(context, playlistManager.getCurrentId(), EpisodeHelper.isAudioEpisodeId(playlistManager.getCurrentId()));
            }

            playerService.sendPlaybackState(playlistManager.getCurrentId(), getPlayerStatus(false));
        }
    }

    /**
     * Clear the given playlist, stopping the playback unless the current episode is playing
     *
     * @param type: the type of list to clear
     */
    public void clearPlayList(PlaylistType type) {
        Log.d(TAG, "clearPlayList(" + type.name() + ")");
        long currentEpisodeId = -1;

        // A playing episode is passed to clearPlaylist with its id and keeps playing. Otherwise
        // playback stops and -1 is passed, which also resets the played state.
        if (currentEpisode != null) {
            if (isPlaying()) {
                currentEpisodeId = currentEpisode.getKey();
            } else {
                stopPlayback();
            }
        }

        playlistManager.clearPlaylist(currentEpisodeId, type);
        if (currentEpisodeId == -1) {
            ActivityHelper.setEpisodePlayedState(context, -1, false);
        }

        playerService.sendPlaybackState(currentEpisodeId, getPlayerStatus(false));
    }

    private boolean checkPlayAuthorization(boolean streaming) {
        Log.d(TAG, "checkPlayAuthorization(" + streaming + ")");
        StringBuilder error = new StringBuilder();
        // On a missing permission, the error text from checkStoragePermission is shown as a toast.
        boolean result = ActivityHelper.checkStoragePermission(playerService, streaming, error);
        if (!result) {
            showMessage(error.toString());
        }

        return result;
    }

    private void prepare() {
        Log.d(TAG, "prepare()");

        // Acts only in INITIALIZING and moves to PREPARING. The result arrives later through
        // onPrepared or onError, and a failure to start marks ERROR and resets the player.
        if (playerStatus == PlayerState.INITIALIZING) {
            updatePlayerStatus(PlayerState.PREPARING);
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.prepareAsync();
                } catch (Throwable e) {
                    Log.e(TAG, "prepare()", e);
                    CrashReporter.logException(e);
                    updatePlayerStatus(PlayerState.ERROR);
                    if (mediaPlayer != null) {
                        try {
                            mediaPlayer.reset();
                        } catch (Throwable t) {
                            CrashReporter.logException(t);
                            updatePlayerStatus(PlayerState.ERROR);
                        }
                    }
                }
            }
        }
    }

    private void setDataSource(final String source) throws IOException {
        if (mediaPlayer != null) {
            // Streams are parsed into a Uri, kept for getCurrentUri, and set through the context.
            // Local files use the path string.
            if (streaming) {
                currentUri = Uri.parse(source);
                mediaPlayer.setDataSource(context, currentUri);
            } else {
                mediaPlayer.setDataSource(source);
            }
        }
    }

    /**
     * Set the data source and start the asynchronous preparation
     */
    private boolean prepareDataSource(final String urlString) {
        Log.d(TAG, "prepareDataSource(" + urlString + ")");
        boolean result;

        if (mediaPlayer != null) {
            try {
                Log.d(TAG, "mediaPlayer.setDataSource()");
                // Sets the source and moves to INITIALIZING. An IllegalStateException resets the
                // player and tries once more, releasing it if that also fails. Other exceptions
                // give false.
                setDataSource(urlString);
                updatePlayerStatus(PlayerState.INITIALIZING);
                result = true;
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "prepareDataSource() - exception1", e);
                result = false;
            } catch (SecurityException e) {
                Log.e(TAG, "prepareDataSource() - exception2", e);
                result = false;
            } catch (IllegalStateException e) {
                Log.e(TAG, "prepareDataSource() - exception3", e);
                if (mediaPlayer != null) {
                    Log.d(TAG, "mediaPlayer.reset()");
                    mediaPlayer.reset();

                    try {
                        Log.d(TAG, "mediaPlayer.setDataSource()");
                        setDataSource(urlString);
                        updatePlayerStatus(PlayerState.INITIALIZING);
                        result = true;
                    } catch (IllegalStateException e2) {
                        Log.e(TAG, "prepareDataSource() - exception4", e2);
                        try {
                            mediaPlayer.release();
                        } catch (Exception e3) {
                            Log.e(TAG, "prepareDataSource() - exception5", e3);
                        }
                        result = false;
                    } catch (IOException e2) {
                        Log.e(TAG, "prepareDataSource() - exception6", e2);
                        result = false;
                    }
                } else {
                    result = true;
                }
            } catch (IOException e) {
                Log.e(TAG, "prepareDataSource() - exception7", e);
                result = false;
            } catch (Exception e) {
                Log.e(TAG, "prepareDataSource() - exception8", e);
                result = false;
            }

            try {
                // Listeners are attached and preparation started only after a source was set in
                // INITIALIZING. Otherwise the status becomes ERROR.
                if ((mediaPlayer != null) && (playerStatus == PlayerState.INITIALIZING) && result) {
                    mediaPlayer.setOnPreparedListener(this);
                    mediaPlayer.setOnCompletionListener(this);
                    mediaPlayer.setOnErrorListener(this);
                    mediaPlayer.setOnBufferingUpdateListener(this);
                    mediaPlayer.setOnSeekCompleteListener(this);
                    try {
                        // Streams are flagged as buffering before preparation, so the UI shows
                        // buffering until PREPARED.
                        buffering = streaming;
                        prepare();
                    } catch (IllegalStateException e) {
                        updatePlayerStatus(PlayerState.ERROR);
                        if (mediaPlayer != null) {
                            mediaPlayer.reset();
                            // The data source was cleared by the reset
                            try {
                                setDataSource(urlString);
                                updatePlayerStatus(PlayerState.INITIALIZING);
                            } catch (IOException e2) {
                                e2.printStackTrace();
                                updatePlayerStatus(PlayerState.ERROR);
                                result = false;
                            }
                        }

                        if (playerStatus == PlayerState.INITIALIZING) {
                            try {
                                prepare();
                            } catch (IllegalStateException e2) {
                                e2.printStackTrace();
                                stop(true, false, true, true, false);
                                updatePlayerStatus(PlayerState.ERROR);
                                result = false;
                            }
                        }
                    } catch (Exception e) {
                        updatePlayerStatus(PlayerState.ERROR);
                        result = false;
                    }
                } else {
                    updatePlayerStatus(PlayerState.ERROR);
                    result = false;
                }
            } catch (Exception e) {
                updatePlayerStatus(PlayerState.ERROR);
                CrashReporter.logException(e);
                result = false;
            }

            // In ERROR, a source starting with "content" gets the attachment-not-supported
            // message, and any other source the generic one. The player is then released with the
            // notification updated.
            if (playerStatus == PlayerState.ERROR) {
                if (urlString.startsWith("content")) {
                    showMessage(context.getString(R.string.playerAttachmentFileNotSupported));
                } else {
                    showMessage(context.getString(R.string.failToPlayEpisode));
                }
                releaseMediaPlayer(true, false);
            }
        } else {
            result = true;
        }

        return result;
    }

    private Episode getNextEpisode() {
        // Consumes the one-shot nextEpisode and falls back to the playlist's current episode.
        Episode episode = nextEpisode;
        Log.d(TAG, "getNextEpisode(" + (nextEpisode == null ? "null" : (Object) Long.valueOf(nextEpisode.getKey())) + ")");
        if (episode == null) {
            episode = playlistManager.getCurrentEpisode();
            Log.d(TAG, "getNextEpisode(Current episode + " + (episode == null ? "null" : (Object) Long.valueOf(episode.getKey())) + ")");
        }
        nextEpisode = null;
        return episode;
    }

    final long getNextValidEpisodeId() {
        Log.d(TAG, "getNextValidEpisodeId()");
        long episodeId = -1;

        Episode episode = playlistManager.getNextEpisode();

        if (episode != null) {
            // When the next episode is not downloaded and the network is not allowed,
            // getNextEpisode is called again until it returns a downloaded episode or null. The
            // result is -1 when none is found.
            if ((episode.getDownloadStatus() != DownloadStatus.DOWNLOADED) && !NetworkUtils.isNetworkAllowed(context, 3)) {
                // Offline: look for the next downloaded episode
                episode = playlistManager.getNextEpisode();
                while (episode != null && episode.getDownloadStatus() != DownloadStatus.DOWNLOADED) {
                    episode = playlistManager.getNextEpisode();
                }

                if ((episode != null) && (episode.getDownloadStatus() == DownloadStatus.DOWNLOADED)) {
                    episodeId = episode.getKey();
                }
            } else {
                episodeId = episode.getKey();
            }
        }

        return episodeId;
    }

    public boolean startPlaying(boolean stopPlayback, boolean startPlayback) {
        Log.d(TAG, "startPlaying(" + stopPlayback + ", " + startPlayback + ")");

        boolean result = true;

        // The Bluetooth output is recorded at the start of each episode.
        updateCurrentOutput();
        resetResumePlayingFlags();

        Episode episode = getNextEpisode();

        if (stopPlayback) {
            // The previous playback stops without forcing, so the service stays up. The stop ends
            // in resetPlayerVariables, which is why currentEpisode is assigned after it.
            stop(true, false, false, false, false);
        }

        synchronized (episodeLock) {
            currentEpisode = episode;
            if (currentEpisode != null) {
                audioMode = EpisodeHelper.isAudio(currentEpisode);
                currentPodcast = application.getPodcast(currentEpisode.getPodcastId());
                String category = PodcastHelper.getCategoryName(currentPodcast);
                if (!TextUtils.isEmpty(category)) {
                    AppPreferences.setLastPlayedPodcastCategory(category);
                }
            }
        }

        EventBroadcaster.updateWidget(context, currentEpisode, false, false);
        // Decides whether onPrepared will start playback. Without startPlayback, the episode is
        // loaded but not prepared, and the result stays true.
        seekPending = startPlayback;

        if (startPlayback) {
            if (currentEpisode != null) {
                String urlString = ActivityHelper.getEpisodeUrl(context, currentEpisode, true);
                if (!TextUtils.isEmpty(urlString)) {
                    streaming = ActivityHelper.isUrl(urlString);
                    Log.d(TAG, "startPlaying() - episodeId: " + currentEpisode.getKey() + ", title: " + TextHelper.nullToEmpty(currentEpisode.getTitle()) + ", url: " + urlString + ", position: " + currentEpisode.getPositionToResume() + ", duration: " + currentEpisode.getDuration());
                    if (checkPlayAuthorization(streaming)) {
                        // Only a fresh stream, with no saved position, is tracked as a stream
                        // action.
                        if (streaming && currentEpisode.getPositionToResume() <= 0) {
                            AnalyticsHelper.trackEpisodeAction("Stream", currentPodcast, currentEpisode, true);
                        }

                        initMediaPlayer();
                        if (mediaPlayer != null) {
                            registerReceivers();
                            try {
                                // A notification is posted before preparing so the buffering state
                                // is visible. Video also holds the screen on from this point.
                                notificationManager.notify(NOTIFICATION_ID, getNotification(false, false));
                            } catch (Exception e) {
                                Log.e(TAG, "notificationManager.notify()", e);
                            }

                            if (!audioMode) {
                                setWakelock();
                            }
                            result = prepareDataSource(urlString);
                        }
                    } else {
                        // Without authorization, and with the skip-streamed-episode preference,
                        // the next episode that can play is started, unless it is the current one.
                        updatePlayerStatus(PlayerState.STOPPED);
                        if (AppPreferences.isSkipStreamedEpisodeWhenNoConnection()) {
                            long nextEpisodeId = getNextValidEpisodeId();
                            if (!isCurrentEpisode(nextEpisodeId)) {
                                try {
                                    stopCurrentAndStartNext(false, false, nextEpisodeId);
                                } catch (Exception e) {
                                    CrashReporter.logException(e);
                                }
                            }
                        }
                    }
                } else { // No url for that episode
                    updatePlayerStatus(PlayerState.STOPPED);
                }
            } else {
                result = false;
            }
        }

        return result;
    }

    public Uri getCurrentUri() {
        Log.d(TAG, "getCurrentUri()");
        return currentUri;
    }

    public void setVideoSurface(final SurfaceHolder surfaceHolder) {
        Log.d(TAG, "setVideoSurface()");
        // In STOPPED or AWAITING_VIDEO_SURFACE, the surface is attached and the data source
        // prepared now. In other states the surface is only re-attached.
        if (surfaceHolder != null && mediaPlayer != null) {
            if (playerStatus == PlayerState.STOPPED || playerStatus == PlayerState.AWAITING_VIDEO_SURFACE) {
                String urlString = ActivityHelper.getEpisodeUrl(context, currentEpisode, false);
                if (!TextUtils.isEmpty(urlString)) {
                    mediaPlayer.setDisplay(surfaceHolder);
                    prepareDataSource(urlString);
                } else {
                    updatePlayerStatus(PlayerState.ERROR);
                }
            } else {
                enableVideoSurface(surfaceHolder);
            }
        }
    }

    public void destroyVideoSurface() {
        Log.d(TAG, "destroyVideoSurface()");
        // The saver is cancelled and the player released with the notification updated. The
        // episode fields stay until release or resetPlayerVariables.
        cancelPositionSaver();
        releaseMediaPlayer(true, false);
    }

    public void disableVideoSurface() {
        Log.d(TAG, "disableVideoSurface()");
        if (mediaPlayer != null) {
            mediaPlayer.setScreenOnWhilePlaying(false);
            mediaPlayer.setDisplay(null);
        }
    }

    public void enableVideoSurface(final SurfaceHolder surfaceHolder) {
        Log.d(TAG, "enableVideoSurface()");
        if (surfaceHolder != null && mediaPlayer != null) {
            try {
                mediaPlayer.setScreenOnWhilePlaying(true);
                mediaPlayer.setDisplay(surfaceHolder);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
    }

    public void stopAsync() {
        ThreadHelper.startThreadWithPriority(new StopBufferingRunnable(this), Thread.MIN_PRIORITY);
    }

    public boolean isIdleWithoutEpisode() {
        // Idle means stopped, with no running sleep timer and no episode loaded.
        return (playerStatus == PlayerState.STOPPED) && (sleepTimer == null || !sleepTimer.running) && (currentEpisode == null);
    }

    public void setAudioEffects(long podcastId) {
        Log.d(TAG, "setAudioEffects()");

        try {
            if (mediaPlayer != null && currentEpisode != null) {
                // The stored speed is the preferred one, but the player gets it only when speed
                // playback is on for the podcast, and 1.0 otherwise.
                playbackSpeed = AppPreferences.getSpeedAdjustmentForPodcast(podcastId);
                volumeBoost = AppPreferences.isVolumeBoost(podcastId);
                skipSilence = AppPreferences.isSkipSilence(podcastId);
                mediaPlayer.setEnableSoundProcessing(PlaybackStateHelper.isSpeedAdjustable(podcastId));
                mediaPlayer.setPlaybackSpeed(AppPreferences.isSpeedPlaybackOn(podcastId) ? playbackSpeed : 1.0f);
                mediaPlayer.setVolumeBoost(volumeBoost);
                mediaPlayer.setSkipSilence(skipSilence);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    public void setVolumeBoost(boolean volumeBoost, boolean force) {
        Log.d(TAG, "setVolumeBoost(" + volumeBoost + ")");
        try {
            // Applied only when the value changes or force is set, and only with a player and an
            // episode. Otherwise the field is not updated either.
            if (mediaPlayer != null && currentEpisode != null && (force || (volumeBoost != this.volumeBoost))) {
                this.volumeBoost = volumeBoost;
                mediaPlayer.setEnableSoundProcessing(PlaybackStateHelper.isSpeedAdjustable(currentEpisode.getPodcastId()));
                mediaPlayer.setVolumeBoost(this.volumeBoost);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    public void setSkipSilence(boolean skipSilence, boolean force) {
        Log.d(TAG, "setSkipSilence(" + skipSilence + ")");
        try {
            if (mediaPlayer != null && currentEpisode != null && (force || (skipSilence != this.skipSilence))) {
                this.skipSilence = skipSilence;
                mediaPlayer.setEnableSoundProcessing(PlaybackStateHelper.isSpeedAdjustable(currentEpisode.getPodcastId()));
                mediaPlayer.setSkipSilence(this.skipSilence);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    public void setSpeedAdjustment(float playbackSpeed, boolean force) {
        Log.d(TAG, "setSpeedAdjustment(" + playbackSpeed + ")");
        try {
            // Same change-or-force rule. The field takes the new speed even when the podcast's
            // speed playback is off and the player stays at 1.0.
            if (mediaPlayer != null && currentEpisode != null && (force || (playbackSpeed != this.playbackSpeed))) {
                this.playbackSpeed = playbackSpeed;
                long podcastId = currentEpisode.getPodcastId();
                mediaPlayer.setEnableSoundProcessing(PlaybackStateHelper.isSpeedAdjustable(podcastId));
                mediaPlayer.setPlaybackSpeed(AppPreferences.isSpeedPlaybackOn(podcastId) ? this.playbackSpeed : 1.0f);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    public float getCurrentSpeed() {
        Log.d(TAG, "getCurrentSpeed()");
        return playbackSpeed;
    }

    public boolean isSleepTimerEnabled() {
        Log.d(TAG, "isSleepTimerEnabled()");
        return sleepTimer != null && sleepTimer.isRunning();
    }

    public void setSleepTimer(long timeMS, boolean stopAtEndOfEpisode) {
        Log.d(TAG, "setSleepTimer(" + timeMS + ", " + stopAtEndOfEpisode + ")");
        // A previous timer is cancelled and replaced. The toast shows whole minutes, so 90000 ms
        // shows 1.
        if (sleepTimerFuture != null) {
            sleepTimerFuture.cancel(true);
        }
        sleepTimer = new SleepTimer(this, timeMS, stopAtEndOfEpisode);
        sleepTimerFuture = scheduledExecutor.submit(sleepTimer);
        playerService.notifyQueueCleared();
        ActivityHelper.showToast(context, context.getString(R.string.timerEnabled, timeMS / (60 * 1000)));
    }

    public void disableSleepTimer(boolean endOfTimer) {
        Log.d(TAG, "disableSleepTimer(" + endOfTimer + ")");
        // Acts only when a timer was ever submitted, and passing true suppresses the toast. The
        // future is cancelled but kept, and isSleepTimerEnabled depends on the timer's own
        // isRunning.
        if (sleepTimerFuture != null) {
            sleepTimerFuture.cancel(true);
            playerService.sendRepeatMode(true);
            if (!endOfTimer) {
                ActivityHelper.showToast(context, context.getString(R.string.timerDisabled));
            }
        }
    }

    public long getRemainingSleepTime() {
        Log.d(TAG, "getRemainingTime()");
        return isSleepTimerEnabled() ? sleepTimer.getRemainingMillis() : 0;
    }

    public boolean isStopWhenEpisodeEnds() {
        Log.d(TAG, "isStopWhenEpisodeEnds()");
        return isSleepTimerEnabled() ? sleepTimer.isStopAtEnd() : false;
    }

    private void setupPositionSaver() {
        Log.d(TAG, "setupPositionSaver(" + (positionSaverFuture == null) + ")");
        // A new schedule is made only when none is live, so repeated PLAYING transitions do not
        // stack savers.
        if (positionSaverFuture == null || positionSaverFuture.isCancelled() || positionSaverFuture.isDone()) {
            positionSaverFuture = scheduledExecutor.scheduleAtFixedRate(positionSaver, POSITION_SAVER_REFRESH_RATE, POSITION_SAVER_REFRESH_RATE, TimeUnit.MILLISECONDS);
        }
    }

    final void cancelPositionSaver() {
        Log.d(TAG, "cancelPositionSaver(" + (positionSaverFuture != null) + ")");
        if (positionSaverFuture != null) {
            // cancel(true) interrupts a save that is running, and the field is reset to null so
            // setupPositionSaver schedules again later.
            positionSaverFuture.cancel(true);
            positionSaverFuture = null;
        }
    }

    private void broadcastMetaDataUpdate(Episode episode, boolean isPlaying) {
        Log.d(TAG, "broadcastMetaDataUpdate()");
        if (episode != null) {
            // The one runnable is reused: its episode is set, then it runs on a new low-priority
            // thread.
            metaDataBroadcaster.setEpisode(episode.getKey(), isPlaying);
            ThreadHelper.startThreadWithPriority(metaDataBroadcaster, Thread.MIN_PRIORITY);
        }
    }

    boolean initMetaDataIntent(Intent intent, Episode episode, Podcast podcast, boolean isPlaying) {
        Log.d(TAG, "initMetaDataIntent()");
        boolean result = false;
        if ((intent != null) && (episode != null) && (podcast != null)) {
            try {
                PlaylistManager manager = PlaylistManager.getInstance();
                if (manager != null) {
                    // The id is the playlist's current index plus one. The artist is the episode
                    // creator, falling back to the podcast author. Returns false when any argument
                    // or the manager is null.
                    intent.putExtra("id", manager.getCurrentIndex() + 1);
                    String website = episode.getCreator();
                    intent.putExtra("artist", TextUtils.isEmpty(website) ? TextHelper.nullToEmpty(podcast.getAuthor()) : website);
                    intent.putExtra("album", PodcastHelper.getPodcastTitle(podcast));
                    intent.putExtra("track", TextHelper.nullToEmpty(episode.getTitle()));
                    intent.putExtra("playing", isPlaying);
                    intent.putExtra("ListSize", manager.getCurrentSize());
                    intent.putExtra("duration", episode.getDuration());
                    intent.putExtra("position", episode.getPositionToResume());
                    result = true;
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to initialize Metadata intent: " + MiscUtils.getErrorMessage(e));
                CrashReporter.logException(e);
            }
        }
        return result;
    }

    public void showMessage(String msg) {
        // Empty messages are dropped. Others are posted to the handler as toast requests with what
        // set to 4.
        if (!TextUtils.isEmpty(msg)) {
            Message message = messageHandler.obtainMessage();
            message.what = 4; // Display a toast
            message.obj = msg;
            messageHandler.sendMessage(message);
        }
    }

    public int getVideoWidth() {
        Log.d(TAG, "getVideoWidth()");
        int videoWidth = -1;
        // The size is -1 outside PREPARED, PLAYING and PAUSED, and also when the player call
        // fails.
        if (mediaPlayer != null && (playerStatus == PlayerState.PREPARED || playerStatus == PlayerState.PLAYING || playerStatus == PlayerState.PAUSED)) {
            try {
                videoWidth = mediaPlayer.getVideoWidth();
            } catch (Exception e) {
                // ignore
            }
        }

        return videoWidth;
    }

    public int getVideoHeight() {
        Log.d(TAG, "getVideoHeight()");
        int videoHeight = -1;
        if (mediaPlayer != null && (playerStatus == PlayerState.PREPARED || playerStatus == PlayerState.PLAYING || playerStatus == PlayerState.PAUSED)) {
            try {
                videoHeight = mediaPlayer.getVideoHeight();
            } catch (Exception e) {
                // ignore
            }
        }

        return videoHeight;
    }

    public boolean isPlayingAudioEpisode() {
        Log.d(TAG, "isPlayingAudioEpisode()");
        return audioMode;
    }

    public void checkStreamingPolicy(Context context) {
        Log.d(TAG, "checkStreamingPolicy()");

        // A stream that is playing or paused is stopped when the Wi-Fi-only preference is on and
        // Wi-Fi is not connected.
        if (context != null && streaming && (isPlaying() || isPaused()) && AppPreferences.isWifiOnlyStreaming() && !NetworkUtils.isWifiConnected(context)) {
            stopPlayback();
            showMessage(context.getString(R.string.wifiStreamingOnly));
        }
    }

    public boolean isStreaming() {
        Log.d(TAG, "isStreaming()");
        return streaming;
    }

    public void updateLockScreenWidgetMetaData() {
        Log.d(TAG, "updateLockScreenWidgetMetaData()");
        // A failed metadata update registers receivers again, which reactivates the widget with
        // the current episode.
        if (currentEpisode != null && lockScreenWidget != null && !lockScreenWidget.updateMetadata(currentEpisode)) {
            registerReceivers();
        }
    }

    public boolean isCurrentlyConnectedToBluetooth() {
        Log.d(TAG, "isCurrentlyConnectedToBluetooth()");
        return audioManager != null && audioManager.isBluetoothA2dpOn();
    }

    public void updateCurrentOutput() {
        Log.d(TAG, "updateCurrentOutput()");
        bluetoothOutput = isCurrentlyConnectedToBluetooth();
    }

    public boolean isBluetoothOutput() {
        Log.d(TAG, "isBluetoothOutput()");
        return bluetoothOutput;
    }

    public void setBluetoothOutput(boolean bluetoothOutput) {
        Log.d(TAG, "setBluetoothOutput(" + bluetoothOutput + ")");
        this.bluetoothOutput = bluetoothOutput;
    }

    public void scheduleMetaDataRefresh() {
        // Posts the refresh to the message handler after one second.
        messageHandler.postDelayed(new LockScreenWidgetRunnable(this), 1000L);
    }

    public int getAudioSessionId() {
        Log.d(TAG, "getAudioSessionId()");
        // 0 means no session: no player, or the custom player.
        int sessionId = 0;
        if (mediaPlayer != null && !useCustomPlayer) {
            try {
                sessionId = mediaPlayer.getAudioSessionId();
            } catch (Exception e) {
                // ignore
            }
        }

        return sessionId;
    }

    public boolean isWiredHeadsetOn() {
        boolean result = false;
        if (audioManager != null) {
            try {
                result = audioManager.isWiredHeadsetOn();
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
        return result;
    }

    public void updateAutoFlattrSettings() {
        // 0 percent sets flattrDone and 100 sets skipSilenceDone; either one disables the
        // threshold. With 50 percent and a duration of 1800000, the threshold is 900000 ms.
        int flattPercentage = AppPreferences.getAutomaticFlattrPercentage();
        flattrDone = (flattPercentage == 0);
        skipSilenceDone = (flattPercentage == 100);
        autoFlattrEnabled = FlattrHelper.canFlattrEpisode(currentEpisode) &&
                AppPreferences.isAutomaticFlattrEnabled() && FlattrHelper.hasAccessToken();

        if (currentEpisode != null && !flattrDone && !skipSilenceDone) {
            flattrThreshold = currentEpisode.getDuration() * AppPreferences.getAutomaticFlattrPercentage() / 100L;
        } else {
            flattrThreshold = -1;
        }
    }

    public void autoFlattrEpisode() {
        if (currentEpisode != null) {
            Log.d(TAG, "Auto Flattr episode " + TextHelper.nullToEmpty(currentEpisode.getTitle()));
            // Clears autoFlattrEnabled so the action runs once per episode, then marks the episode
            // and queues its action for processing.
            autoFlattrEnabled = false;
            EpisodeHelper.setEpisodeSelected(currentEpisode, true);
            databaseHelper.addFlattrAction(currentEpisode.getKey());
            FlattrHelper.flattrPendingEpisodes(context);
        }
    }

    public void forceNotificationFullUpdate() {
        try {
            Log.d(TAG, "forceNotificationFullUpdate()");
            // The notification is always rebuilt, but posted only while playing or while paused
            // with visible paused notifications.
            Notification notification = getNotification(isPlaying(), false);
            if (isPlaying() || (isPaused() && !AppPreferences.isHidePausedPlayerNotif())) {
                notificationManager.notify(NOTIFICATION_ID, notification);
            }
        } catch (Throwable t) {
            // ignore
        }
    }

    public boolean isCustomPlayerEnabled() {
        return useCustomPlayer;
    }

    public long getCurrentPodcastId() {
        return currentEpisode == null ? -1 : currentEpisode.getPodcastId();
    }

    public void setSkippedDurationAtEnd(long durationToSkipAtEnd) {
        Log.d(TAG, "setDurationSkippedAtTheEnd(" + durationToSkipAtEnd + ")");
        // Added to the position by considerDonePlaying. initMediaPlayer and resetPlayerVariables
        // reset it.
        skippedDurationAtEnd = durationToSkipAtEnd;
    }
}
