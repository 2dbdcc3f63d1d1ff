package com.velbero.podcast.addict.v2.activity;

import android.util.Log;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;

class CastConsumer
        extends VideoCastConsumerImpl {

    final AbstractPlayerActivity activity;


    CastConsumer(AbstractPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
        // Connection is handled only when an episode is loaded.
        Log.d("AbstractPlayerActivity", "onApplicationLaunched() is reached");
        if (activity.episode != null) {
            // Local playback is stopped and the episode resumes on the receiver from its saved
            // position.
            if ((AbstractPlayerActivity.getPlayer(activity) != null) && AbstractPlayerActivity.getPlayer(activity).isPlaying()) {
                AbstractPlayerActivity.getPlayer(activity).stopPlayback(activity.episode.getId());
                try {
                    // The position is narrowed to int; values above Integer.MAX_VALUE milliseconds
                    // would wrap.
                    AbstractPlayerActivity.loadRemoteMedia(activity, (int) activity.episode.getPlaybackPosition(), true);
                    // The activity closes only after a successful load; on failure the exception
                    // is passed to com.a.a.h.a and it stays open.
                    activity.finish();
                } catch (Exception e) {
                    com.a.a.h.a(e);
                }
            } else {
                // Nothing was playing locally, so only the playback location switches.
                AbstractPlayerActivity.updatePlaybackLocation(activity, PlaybackLocation.REMOTE);
            }
        }
    }

    @Override
    public void onApplicationDisconnected(int error) {
        Log.d("AbstractPlayerActivity", "onApplicationDisconnected() is reached with errorCode: " + error);
        // Local playback location is restored whatever the error code.
        AbstractPlayerActivity.updatePlaybackLocation(activity, PlaybackLocation.LOCAL);
    }

    @Override
    public void onDisconnected() {
        Log.d("AbstractPlayerActivity", "onDisconnected() is reached");
        // The cast state is marked PAUSED before switching back to local.
        activity.playbackState = CastPlaybackState.PAUSED;
        AbstractPlayerActivity.updatePlaybackLocation(activity, PlaybackLocation.LOCAL);
    }

    @Override
    public void onRemoteMediaPlayerMetadataUpdated() {
        try {
            // On failure the previous remoteMediaInformation is kept.
            activity.remoteMediaInformation = activity.remoteMediaPlayer.getRemoteMediaInformation();
        } catch (Exception e) {
        }
    }

    @Override
    public void onFailed(int resourceId, int statusCode) {

    }

    @Override
    public void onConnectionSuspended(int cause) {
        ActivityHelper.showToast(activity, "R.string.connection_temp_lost");
    }

    @Override
    public void onConnectivityRecovered() {
        ActivityHelper.showToast(activity, "R.string.connection_recovered");
    }
}
