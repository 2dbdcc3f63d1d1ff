package com.velbero.podcast.addict.v2.service;

import android.content.Context;

import com.aocate.media.MediaPlayer;

/**
 * One player of SoundService: a speed-adjusting media player owned by a client session.
 */
class AudioPlayer {

    private final MediaPlayer mediaPlayer;

    AudioPlayer(Context context) {
        // The service plays itself, so the player must not hand playback to a service again.
        mediaPlayer = new MediaPlayer(context, false);
    }

    /**
     * Frees the player; it cannot be used afterwards.
     */
    void release() {
        mediaPlayer.release();
    }
}
