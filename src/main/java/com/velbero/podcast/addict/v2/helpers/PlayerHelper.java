/*
 * Front end for playback commands and player-related checks. Each command method looks up the
 * PlayerTask singleton and calls it directly when it exists; otherwise it sends the matching
 * EventBroadcaster broadcast, so callers need not know whether the service is running.
 * seekWhilePlaying, seekWhilePaused and stopPlayback instead do nothing without a service.
 * Episodes not played in the app are handed to another app through an ACTION_VIEW intent built
 * from the episode URL and a MIME type. The rest are predicates over PlayerState and preferences,
 * plus helpers that open or detect the system audio-effects panel.
 */
package com.velbero.podcast.addict.v2.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.crash.reporting.CrashReporter;
import com.velbero.podcast.addict.v2.PlayerState;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.AudioPlayerActivity;
import com.velbero.podcast.addict.v2.activity.VideoPlayerActivity;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.service.player.PlayerTask;
import com.velbero.podcast.addict.v2.util.FileTools;
import com.velbero.podcast.addict.v2.util.MiscUtils;
import com.velbero.podcast.addict.v2.util.ThreadHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PlayerHelper {

    /**
     * Known media file extensions, lowercase with a leading dot, filled once in the static block;
     * membership is an exact string match.
     */
    public static final Set<String> MEDIA_EXTENSIONS = new HashSet<String>();

    static {
        MEDIA_EXTENSIONS.add(".mp3");
        MEDIA_EXTENSIONS.add(".m4a");
        MEDIA_EXTENSIONS.add(".m4b");
        MEDIA_EXTENSIONS.add(".aac");
        MEDIA_EXTENSIONS.add(".mov");
        MEDIA_EXTENSIONS.add(".avi");
        MEDIA_EXTENSIONS.add(".mp4");
        MEDIA_EXTENSIONS.add(".3gp");
        MEDIA_EXTENSIONS.add(".flac");
        MEDIA_EXTENSIONS.add(".ogg");
        MEDIA_EXTENSIONS.add(".ogv");
        MEDIA_EXTENSIONS.add(".ts");
        MEDIA_EXTENSIONS.add(".m4v");
        MEDIA_EXTENSIONS.add(".mkv");
        MEDIA_EXTENSIONS.add(".wav");
        MEDIA_EXTENSIONS.add(".mid");
        MEDIA_EXTENSIONS.add(".webm");
        MEDIA_EXTENSIONS.add(".mod");
        MEDIA_EXTENSIONS.add(".mp1");
        MEDIA_EXTENSIONS.add(".mp2");
        MEDIA_EXTENSIONS.add(".oga");
        MEDIA_EXTENSIONS.add(".mpg");
        MEDIA_EXTENSIONS.add(".mpeg");
        MEDIA_EXTENSIONS.add(".ogm");
    }

    /**
     * A null activity or episode does nothing. The internal-video-player preference alone decides
     * between the in-app player activity and an external app.
     */
    public static void playEpisode(Activity activity, Episode episode) {
        if (activity != null && episode != null) {
            if (AppPreferences.isInternalVideoPlayerEnabled()) {
                Intent intent = ActivityHelper.createPlayerIntent(activity, episode.getKey(), false, true, false, false);
                activity.startActivity(intent);
            } else {
                playEpisodeExternally(activity, episode);
            }
        }
    }

    public static void playEpisodeExternally(final Context context, Episode episode) {
        // A resolved URL that ActivityHelper.isUrl accepts is streamed as is; anything else is
        // treated as a local path.
        final String episodeUrl = ActivityHelper.getEpisodeUrl(context, episode, false);
        openFileExternally(context, episode, episodeUrl, EpisodeHelper.isAudio(episode), ActivityHelper.isUrl(episodeUrl));
    }

    public static void openFileExternally(final Context context, Episode episode, String fileUrl, boolean isAudio, boolean fetchRequired) {
        if (!(context == null || episode == null || fileUrl == null)) {
            String mediaFileToVisualize = (fetchRequired ? "" : "file://") + fileUrl;
            String podcastLogoToVisualize = FileTools.getMimeType(fileUrl);
            // When the file name gives no MIME type, the episode's own MIME type is used for
            // audio, or for video not hosted on a video platform; a video-platform URL keeps the
            // empty type.
            if (TextUtils.isEmpty(podcastLogoToVisualize) && (isAudio || !EpisodeHelper.isVideoPlatformUrl(episode.getDownloadUrl()))) {
                podcastLogoToVisualize = episode.getMimeType();
            }
            startExternalPlayer(context, mediaFileToVisualize, podcastLogoToVisualize);
        }
    }

    public static void startExternalPlayer(Context context, String mediaFileToVisualize, String mimeType) {
        try {
            Uri uri = Uri.parse(mediaFileToVisualize);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("force_fullscreen", true);
            // A null MIME type is derived again from the full URI string.
            intent.setDataAndType(uri, mimeType == null ? FileTools.getMimeType(mediaFileToVisualize) : mimeType);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("PlayerHelper.playOnExternalPlayer(" + mediaFileToVisualize + ", " + mimeType + ")", MiscUtils.getErrorMessage(e));
            ActivityHelper.showToast(context, context.getString(R.string.unsupportedFileType) + ": '" + mimeType + "'");
        }
    }

    /**
     * Each media kind needs its own internal-player preference: an audio episode with only the
     * video player enabled returns false.
     */
    public static boolean canPlayInternally(Episode episode) {
        // An episode with an empty download URL is never played internally.
        return episode != null
                && !TextUtils.isEmpty(episode.getDownloadUrl())
                && ((EpisodeHelper.isAudio(episode) && AppPreferences.isInternalAudioPlayerEnabled())
                || (EpisodeHelper.isVideo(episode) && AppPreferences.isInternalVideoPlayerEnabled()));
    }

    /**
     * Sleeps the calling thread. Waiting is skipped when the singleton already exists or the
     * application holds a bound service; otherwise it polls until the singleton appears or the
     * rounds run out.
     */
    public static void waitForService(int maxWaitRounds) {
        if (PlayerTask.getInstance() == null) {
            PodcastAddictApplication application = PodcastAddictApplication.getInstance();
            PlayerTask service = application.getPlayerService();
            if (service == null) {
                int i = 0;
                // The bound counts loop rounds, each sleeping 100 ms, so the total wait is about
                // (maxWaitRounds + 1) × 100 ms.
                while (PlayerTask.getInstance() == null && i <= maxWaitRounds) {
                    i++;
                    ThreadHelper.sleep(100L);
                }
            }
        }
    }

    public static void playAtPosition(Context context, Long position, boolean fromUser) {
        PlayerTask service = PlayerTask.getInstance();
        if (service != null) {
            // With a running service the toggle happens in process; otherwise a broadcast carries
            // the same position and fromUser values.
            service.toggleMode(position, fromUser);
        } else {
            EventBroadcaster.togglePlayback(context, position, fromUser);
        }
    }

    public static void seekWhilePlaying(Context context, Long position, boolean fromUser) {
        PlayerTask service = PlayerTask.getInstance();
        // There is no broadcast fallback: nothing happens without a service that is ready to play.
        if (service != null && service.isReadyToPlay()) {
            service.toggleMode(position, fromUser);
        }
    }

    /**
     * Toggles playback only when the running player is currently playing
     *
     * @param context the current app/activity context
     */
    public static void seekWhilePaused(Context context, Long position, boolean fromUser) {
        PlayerTask service = PlayerTask.getInstance();
        if (service != null && service.isPlaying()) {
            service.toggleMode(position, fromUser);
        }
    }

    /**
     * Stop the Player
     */
    public static void stopPlayback() {
        PlayerTask service = PlayerTask.getInstance();
        if (service != null) {
            // Does nothing when no player is running.
            service.stopAsync();
        }
    }

    /**
     * Plays the next episode in queue
     *
     * @param context the current app/activity context
     */
    public static void nextEpisode(Context context) {
        PlayerTask service = PlayerTask.getInstance();
        if (service != null) {
            // The argument is the track offset: 1 here for next, -1 in previousEpisode.
            service.changeTrack(1);
        } else {
            EventBroadcaster.nextTrack(context);
        }
    }

    /**
     * Plays the previous episode in queue
     *
     * @param context the current app/activity context
     */
    public static void previousEpisode(Context context) {
        PlayerTask service = PlayerTask.getInstance();
        if (service != null) {
            service.changeTrack(-1);
        } else {
            EventBroadcaster.previousTrack(context);
        }
    }

    /**
     * Jumps forward in current episode
     *
     * @param context the current app/activity context
     */
    public static void skipForward(Context context, boolean fromUser) {
        PlayerTask service = PlayerTask.getInstance();
        // The fromUser flag only reaches the broadcast path; the service's jumpTo gets just the
        // direction, true for forward and false in skipBackward.
        if (service != null) {
            service.jumpTo(true);
        } else {
            EventBroadcaster.jumpForward(context, fromUser);
        }
    }

    /**
     * Jumps backward in current episode
     *
     * @param context the current app/activity context
     */
    public static void skipBackward(Context context, boolean fromUser) {
        PlayerTask service = PlayerTask.getInstance();
        if (service != null) {
            service.jumpTo(false);
        } else {
            EventBroadcaster.jumpBackward(context, fromUser);
        }
    }

    public static void enqueueEpisodes(Context context, List episodes) {
        EventBroadcaster.dequeueEpisodes(context, episodes);
    }

    /**
     * Stops the given episode, optionally vibrating first
     */
    public static void stopEpisode(Context context, long currentEpisodeId, boolean vibrate) {
        if (context != null) {
            // Uses the application's bound service rather than the PlayerTask singleton. A null
            // context or no bound service does nothing. The 900 ms vibration comes before the
            // stop, and the toast shows only when stopSpecificEpisode returns true.
            PodcastAddictApplication application = PodcastAddictApplication.getInstance();
            PlayerTask service = application.getPlayerService();
            if (service != null) {
                if (vibrate) {
                    ActivityHelper.vibrate(context, 900L);
                }
                if (service.stopSpecificEpisode(currentEpisodeId)) {
                    ActivityHelper.showToast(context, context.getString(R.string.playerStopped));
                }
            }
        }

    }

    /**
     * Checks if the player is in one of the idle modes
     *
     * @return true if in idle mode, false otherwise
     */
    public static boolean isIdleState(PlayerState playerState) {
        // Any state other than these five, including STOPPED and null, counts as idle.
        return playerState != PlayerState.PREPARING
                && playerState != PlayerState.PREPARED
                && playerState != PlayerState.PAUSED
                && playerState != PlayerState.PLAYING
                && playerState != PlayerState.SEEKING;
    }

    public static Class getPlayerActivityClass() {
        // Any id that isAudioEpisodeId does not report as audio gets the video player activity.
        return EpisodeHelper.isAudioEpisodeId(ActivityHelper.getCurrentEpisodeId()) ? AudioPlayerActivity.class :
                VideoPlayerActivity.class;
    }

    public static boolean canReleaseEpisode(long episodeId, PlayerState playerState) {
        // True for a known episode that is not downloaded, whatever the state; otherwise only when
        // paused, playing or stopped. An unknown id depends on the state alone.
        Episode episode = EpisodeHelper.getEpisode(episodeId);
        return (episode != null && !EpisodeHelper.isEpisodeDownloaded(episode, true)) ||
                (playerState == PlayerState.PAUSED ||
                        playerState == PlayerState.PLAYING ||
                        playerState == PlayerState.STOPPED);
    }

    public static boolean isActiveState(PlayerState playerState) {
        // The same three states as the second clause of canReleaseEpisode.
        return playerState == PlayerState.PAUSED ||
                playerState == PlayerState.PLAYING ||
                playerState == PlayerState.STOPPED;
    }

    public static void openEqualizer(Activity activity) {
        try {
            if (activity != null) {
                if (AppPreferences.isPlaybackSpeedEnabled()) {
                    // The speed warning toast is shown once, because the flag is cleared right
                    // after it.
                    if (AppPreferences.isWarnAboutEqualizerNotWorkingWithAutoEffects()) {
                        ActivityHelper.showToast(activity, activity.getString(R.string.equalizerPlaybackSpeedWarning));
                        AppPreferences.setWarnAboutEqualizerNotWorkingWithAutoEffects(false);
                    }
                }
                final Intent effectsIntent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                PlayerTask service = PlayerTask.getInstance();
                // Session 0 is sent when no player service exists.
                int sessionId = service != null ? service.getAudioSessionId() : 0;
                effectsIntent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, sessionId);
                // The panel's result comes back to the activity's onActivityResult with request
                // code 600.
                activity.startActivityForResult(effectsIntent, 600);
            }
        } catch (ActivityNotFoundException activityNotFound) {
            // Thrown when no installed app handles the audio-effects panel intent.
            ActivityHelper.showToast(activity, "No built-in equalizer available on your device");
        }
    }

    public static boolean isEqualizerAvailable(Context context) {
        if (context != null) {
            final Intent effectsIntent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
            try {
                // True when some activity resolves the effects intent. A null context, or an
                // exception from the package manager, yields false; the exception is logged.
                return (context.getPackageManager().resolveActivity(effectsIntent, 0) != null);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
        return false;
    }


}
