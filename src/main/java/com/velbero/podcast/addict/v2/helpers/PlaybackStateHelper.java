/*
 * Decides from the playback-speed, volume-boost and skip-silence preferences whether an episode
 * needs the custom player, and applies changes to the running player. The apply methods update the
 * live player first and then call refreshPlaybackState. That method stops playback, and resumes it
 * if it was playing, whenever the player's custom mode no longer matches isSkipAdjustable.
 */
package com.velbero.podcast.addict.v2.helpers;

import android.os.Build;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.service.player.PlayerTask;

public class PlaybackStateHelper {

    public static boolean isPlaybackSupported() {
        return (Build.VERSION.SDK_INT >= 16) && AppPreferences.isPlaybackSpeedEnabled();
    }

    /**
     * A speed of exactly 1 counts as normal, so 1.5 is custom and 1.0 is not, even when speed
     * playback is on.
     */
    public static boolean hasCustomSpeed(long episodeId) {
        return AppPreferences.isSpeedPlaybackOn(episodeId) && (AppPreferences.getSpeedAdjustmentForPodcast(episodeId) != 1);
    }

    public static boolean isSpeedAdjustable(long episodeId) {
        return isPlaybackSupported() && (hasCustomSpeed(episodeId) || AppPreferences.isVolumeBoost(episodeId));
    }

    public static boolean isSkipAdjustable(long episodeId) {
        return isPlaybackSupported() && (PlaybackStateHelper.hasCustomSpeed(episodeId) || AppPreferences.isVolumeBoost(episodeId) || AppPreferences.isSkipSilence(episodeId));
    }

    public static void applyVolumeBoost(final boolean enabled, final long podcastId) {
        PlayerTask service = PlayerTask.getInstance();
        if (service != null && !service.isStopped()) {
            // podcastId -1 stands for the global setting and applies only when the current podcast
            // has no volume boost setting of its own; any other id applies only when it is the
            // current podcast.
            if ((podcastId == service.getCurrentPodcastId()) ||
                    ((podcastId == -1L) && (!AppPreferences.hasVolumeBoostSetting(service.getCurrentPodcastId())))) {
                service.setVolumeBoost(enabled, true);
            }

            refreshPlaybackState();
        }
    }

    public static void applySkipSilence(final boolean enabled, final long podcastId) {
        PlayerTask service = PlayerTask.getInstance();
        if (service != null && !service.isStopped()) {
            // Same matching rule as applyVolumeBoost, here for skip silence.
            if ((podcastId == service.getCurrentPodcastId()) ||
                    ((podcastId == -1L) && (!AppPreferences.hasSkipSilenceSetting(service.getCurrentPodcastId())))) {
                service.setSkipSilence(enabled, true);
            }

            refreshPlaybackState();
        }
    }

    public static void refreshPlaybackState() {
        PlayerTask service = PodcastAddictApplication.getInstance().getPlayerService();
        if (service != null && service.isPlayingAudioEpisode()) {
            // A paused episode stays stopped after the switch; only one that was playing is
            // resumed through toggleMode.
            if (service.isCustomPlayerEnabled() != PlaybackStateHelper.isSkipAdjustable(service.getCurrentPodcastId())) {
                final boolean wasPlaying = service.isPlaying();
                service.stopPlayback();
                if (wasPlaying) {
                    service.toggleMode(-1L, true);
                }
            }
        }
    }
}
