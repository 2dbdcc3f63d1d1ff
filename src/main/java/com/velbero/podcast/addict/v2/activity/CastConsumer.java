/*
 * Reacts to cast-session events on behalf of a player activity, switching its playback location
 * between LOCAL and REMOTE. When the app connects while the current episode is playing on the
 * device, playback moves to the cast controller. Losing the connection returns the activity to
 * local playback. Connection suspensions and recoveries are reported to the user as toasts.
 */
package com.velbero.podcast.addict.v2.activity;

import android.util.Log;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;

class CastConsumer
        extends VideoCastConsumerImpl {

    final AbstractPlayerActivity activity;


    CastConsumer(AbstractPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
        Log.d("AbstractPlayerActivity", "onApplicationLaunched() is reached");
        // With no current episode, a new connection changes nothing.
        if (activity.episode != null) {
            // Local playback is running, so it is stopped and handed to the cast controller, and
            // this activity closes. If nothing is playing, only the location is switched to
            // REMOTE.
            if ((activity.getPlayerService() != null) && activity.getPlayerService().isPlaying()) {
                activity.getPlayerService().stopSpecificEpisode(activity.episode.getKey());
                try {
                    activity.startCastController((int) activity.episode.getDownloadedDate(), true);
                    activity.finish();
                } catch (Exception e) {
                    // A failure to start the controller is passed on here, and the activity stays
                    // open.
                    com.a.a.h.a(e);
                }
            } else {
                activity.setPlaybackLocation(PlaybackLocation.REMOTE);
            }
        }
    }

    @Override
    public void onApplicationDisconnected(int error) {
        Log.d("AbstractPlayerActivity", "onApplicationDisconnected() is reached with errorCode: " + error);
        activity.setPlaybackLocation(PlaybackLocation.LOCAL);
    }

    @Override
    public void onDisconnected() {
        Log.d("AbstractPlayerActivity", "onDisconnected() is reached");
        // The remote state is marked PAUSED before falling back to local playback.
        activity.castPlaybackState = CastPlaybackState.PAUSED;
        activity.setPlaybackLocation(PlaybackLocation.LOCAL);
    }

    @Override
    public void onRemoteMediaPlayerMetadataUpdated() {
        try {
            // On failure the previous mediaInfo is kept.
            activity.mediaInfo = activity.castManager.getRemoteMediaInformation();
        } catch (Exception e) {
        }
    }

    /**
     * Connection failures are ignored here.
     */
    @Override
    public void onFailed(int resourceId, int statusCode) {

    }

    @Override
    public void onConnectionSuspended(int cause) {
        ActivityHelper.showToast(activity, activity.getString(R.string.connection_temp_lost));
    }

    @Override
    public void onConnectivityRecovered() {
        ActivityHelper.showToast(activity, activity.getString(R.string.connection_recovered));
    }
}
