/* Stand-in for the Presto com.aocate.media.MediaPlayer: hands playback to android.media.MediaPlayer, and the playback speed to its PlaybackParams. */
package com.aocate.media;

import android.content.Context;
import android.media.PlaybackParams;
import android.media.audiofx.LoudnessEnhancer;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * A media player with speed adjustment. Playback is done by a platform
 * {@link android.media.MediaPlayer}; every call and every listener callback goes through to it,
 * with this player as the callback's argument.
 * <p>
 * Sound processing ({@link #setEnableSoundProcessing(boolean)}) gates the effects: while it is off,
 * playback runs at speed 1.0 with no volume boost. The speed is given to the platform player's
 * {@link PlaybackParams} (its own time stretching, whatever algorithm is asked for) while playing,
 * and on each {@link #start()}: the platform player would start playback if given a speed while
 * prepared or paused. The volume boost is a {@link LoudnessEnhancer} on the player's audio session.
 * The platform player cannot skip silences: {@link #setSkipSilence(boolean)} is ignored.
 */
public class MediaPlayer {

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    private static final String TAG = "PrestoMediaPlayer";
    /** Volume boost gain, in millibels (+6 dB). */
    private static final int VOLUME_BOOST_GAIN_MB = 600;

    private final android.media.MediaPlayer player = new android.media.MediaPlayer();
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnPreparedListener onPreparedListener;
    private OnSeekCompleteListener onSeekCompleteListener;

    private boolean soundProcessingEnabled = false;
    private float playbackSpeed = 1.0f;
    /** The speed the platform player runs at. */
    private float appliedSpeed = 1.0f;
    private boolean volumeBoost = false;
    /** True from start() until pause, stop, reset, release, completion or error. */
    private boolean playing = false;
    private LoudnessEnhancer loudnessEnhancer;

    /**
     * @param context    the caller's context
     * @param useService whether Presto's playback service should play; there is none here, so the
     *                   platform player always plays
     */
    public MediaPlayer(Context context, boolean useService) {
        player.setOnPreparedListener(mp -> {
            OnPreparedListener listener = onPreparedListener;
            if (listener != null) {
                listener.onPrepared(this);
            }
        });
        player.setOnCompletionListener(mp -> {
            playing = false;
            OnCompletionListener listener = onCompletionListener;
            if (listener != null) {
                listener.onCompletion(this);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            playing = false;
            OnErrorListener listener = onErrorListener;
            return listener != null && listener.onError(this, what, extra);
        });
        player.setOnBufferingUpdateListener((mp, percent) -> {
            OnBufferingUpdateListener listener = onBufferingUpdateListener;
            if (listener != null) {
                listener.onBufferingUpdate(this, percent);
            }
        });
        player.setOnSeekCompleteListener(mp -> {
            OnSeekCompleteListener listener = onSeekCompleteListener;
            if (listener != null) {
                listener.onSeekComplete(this);
            }
        });
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    /**
     * @param algorithm one of the {@link SpeedAdjustmentAlgorithm} constants
     */
    public void setSpeedAdjustmentAlgorithm(int algorithm) {
    }

    public void setEnableSoundProcessing(boolean enabled) {
        soundProcessingEnabled = enabled;
        applyEffects();
    }

    public void setPlaybackSpeed(float speed) {
        playbackSpeed = speed;
        applyEffects();
    }

    public void setVolumeBoost(boolean volumeBoost) {
        this.volumeBoost = volumeBoost;
        applyEffects();
    }

    public void setSkipSilence(boolean skipSilence) {
    }

    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        player.setDataSource(context, uri);
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public void start() {
        player.start();
        playing = true;
        try {
            applyEffects();
        } catch (RuntimeException e) {
            Log.w(TAG, "start(): failed to apply the sound effects", e);
        }
    }

    public void pause() {
        player.pause();
        playing = false;
    }

    public void stop() {
        player.stop();
        playing = false;
    }

    public void reset() {
        playing = false;
        appliedSpeed = 1.0f;
        player.reset();
    }

    public void release() {
        playing = false;
        if (loudnessEnhancer != null) {
            loudnessEnhancer.release();
            loudnessEnhancer = null;
        }
        player.release();
    }

    public void seekTo(int position) {
        player.seekTo(position);
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public int getDuration() {
        return player.getDuration();
    }

    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        player.setScreenOnWhilePlaying(screenOn);
    }

    public void setWakeMode(Context context, int mode) {
        player.setWakeMode(context, mode);
    }

    /**
     * Gives the speed (1.0 while sound processing is off) to the platform player when it is playing
     * and the speed differs, and turns the volume boost on or off.
     */
    private void applyEffects() {
        float speed = soundProcessingEnabled ? playbackSpeed : 1.0f;
        if (playing && speed != appliedSpeed) {
            // A PlaybackParams with only the speed set leaves pitch and the other settings as they are.
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            appliedSpeed = speed;
        }
        boolean boost = soundProcessingEnabled && volumeBoost;
        if (boost && loudnessEnhancer == null) {
            try {
                loudnessEnhancer = new LoudnessEnhancer(player.getAudioSessionId());
                loudnessEnhancer.setTargetGain(VOLUME_BOOST_GAIN_MB);
            } catch (RuntimeException e) {
                Log.w(TAG, "Volume boost is not available", e);
                loudnessEnhancer = null;
                return;
            }
        }
        if (loudnessEnhancer != null) {
            loudnessEnhancer.setEnabled(boost);
        }
    }
}
