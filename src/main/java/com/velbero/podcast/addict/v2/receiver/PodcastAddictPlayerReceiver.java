/*
 * Turns broadcast actions into player and navigation commands. The open-screen actions go straight
 * to ActivityHelper. Every other action works on the PlayerTask singleton: when it is missing, it
 * is fetched from the application and then waited for, except for stop, pause and dequeue. Player
 * commands run only when a player exists. The dequeue action is handled last and falls back to
 * PlaylistManager when there is no player.
 */
package com.velbero.podcast.addict.v2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.text.format.DateUtils;

import com.crash.reporting.CrashReporter;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.model.PlaylistManager;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.PlayerHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.PlaybackStateHelper;
import com.velbero.podcast.addict.v2.service.player.PlayerTask;

import java.util.List;

public class PodcastAddictPlayerReceiver extends BroadcastReceiver {

	@SuppressWarnings("unchecked")
	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		if ((intentAction != null) && (context != null)) {
			PlayerTask player = PlayerTask.getInstance();
			if (intentAction.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
				if (player != null) {
					// ACTION_AUDIO_BECOMING_NOISY is sent when audio is about to move to the
					// speaker, for example when headphones are removed; it is handled only when a
					// player already exists.
					player.headsetUnplugged(true);
				}
			} else if (intentAction.equals("com.bambuna.podcastaddict.openmainscreen")) {
				ActivityHelper.openPodcastList(context, true);
			} else if (intentAction.equals("com.bambuna.podcastaddict.openplaylist")) {
				ActivityHelper.openPlaylist(context, AppPreferences.getLastPlayedEpisodeType());
			} else if (intentAction.equals("com.bambuna.podcastaddict.openplayer")) {
				ActivityHelper.playLastEpisode(context, true);
			} else if (intentAction.equals("com.bambuna.podcastaddict.opennewepisodes")) {
				ActivityHelper.openLatestEpisodes(context);
			} else if (intentAction.equals("com.bambuna.podcastaddict.opendownloadedepisodes")) {
				ActivityHelper.openDownloadedEpisodes(context);
			} else {
				// Try to reconnect to the player service when it is missing
				if ((player == null) && 
						!"com.bambuna.podcastaddict.service.player.stop".equals(intentAction) &&
						!"com.bambuna.podcastaddict.service.player.pause".equals(intentAction) &&
						!"com.bambuna.podcastaddict.service.playlist.dequeue".equals(intentAction)) {
					player = PodcastAddictApplication.getInstance().getPlayerService();
					if (player == null) {
						// After waiting via PlayerHelper.waitForService, the singleton is read
						// again; a player that is still missing is only reported, and the commands
						// below are skipped.
						PlayerHelper.waitForService(10);
						player = PlayerTask.getInstance();
						if (player == null) {
							CrashReporter.logException(new Exception("Received intent: " + intentAction + " with player == null. Reconnection failure..."));
						}
					}
				}

				if (player != null) {
					if (intentAction.equals("com.bambuna.podcastaddict.service.player.toggle")) {
						// When the extras are absent, episodeId defaults to -1 and autoPlay to
						// true.
						player.toggleMode(intent.getLongExtra("episodeId", -1), intent.getBooleanExtra("autoPlay", true));
					} else if (intentAction.equals("com.bambuna.podcastaddict.service.player.stop")) {
						player.stopPlayback();
					} else if (intentAction.equals("com.bambuna.podcastaddict.service.player.pause")) {
						// Pause and play act only when the state differs, so repeating either
						// leaves the state unchanged, unlike toggle.
						if (player.isPlaying()) {
							player.toggleMode(-1, true);
						}
					} else if (intentAction.equals("com.bambuna.podcastaddict.service.player.play")) {
						if (!player.isPlaying()) {
							player.toggleMode(-1, true);
						}
					} else if (intentAction.equals("com.bambuna.podcastaddict.service.player.nexttrack")) {
						player.changeTrack(1);
					} else if (intentAction.equals("com.bambuna.podcastaddict.service.player.previoustrack")) {
						player.changeTrack(-1);
					} else if (intentAction.equals("com.bambuna.podcastaddict.service.player.jumpforward")) {
						player.jumpTo(true);
						if (intent.getBooleanExtra("refreshLockScreenWidget", false)) {
							player.updateLockScreenWidget();
						}
					} else if (intentAction.equals("com.bambuna.podcastaddict.service.player.jumpbackward")) {
						player.jumpTo(false);
						if (intent.getBooleanExtra("refreshLockScreenWidget", false)) {
							player.updateLockScreenWidget();
						}
					} else if (intentAction.equals("com.bambuna.podcastaddict.service.player.1xspeed")) {
						if (PlaybackStateHelper.isPlaybackSupported()) {
							// The playback state is refreshed only when the speed was not already
							// 1.0; resetting 1.0 to 1.0 refreshes nothing.
							boolean updatePlaybackState = player.getCurrentSpeed() != 1.0f;
							player.setSpeedAdjustment(1.0f, false);
							if (updatePlaybackState) {
								PlaybackStateHelper.refreshPlaybackState();
							}
						}
					} else if (intentAction.equals("com.bambuna.podcastaddict.service.player.1.5xspeed")) {
						if (PlaybackStateHelper.isPlaybackSupported()) {
							// The refresh happens only when leaving 1.0: going from 1.0 to 1.5
							// refreshes, but going from 2.0 to 1.5 does not. The 2x branch below
							// follows the same rule.
							boolean updatePlaybackState = player.getCurrentSpeed() == 1.0f;
							player.setSpeedAdjustment(1.5f, false);
							if (updatePlaybackState) {
								PlaybackStateHelper.refreshPlaybackState();
							}
						}
					} else if (intentAction.equals("com.bambuna.podcastaddict.service.player.2xspeed")) {
						if (PlaybackStateHelper.isPlaybackSupported()) {
							boolean updatePlaybackState = player.getCurrentSpeed() == 1.0f;
							player.setSpeedAdjustment(2.0f, false);
							if (updatePlaybackState) {
								PlaybackStateHelper.refreshPlaybackState();
							}
						}
					} else if (intentAction.equals("com.bambuna.podcastaddict.service.player.stoptimer")) {
						player.disableSleepTimer(false);
					} else if (intentAction.equals("com.bambuna.podcastaddict.service.player.15mntimer")) {
						player.setSleepTimer(900000L, false);// 900000 = 15mn
					} else if (intentAction.equals("com.bambuna.podcastaddict.service.player.30mntimer")) {
						player.setSleepTimer(1800000L, false);// 1800000 = 30mn
					} else if (intentAction.equals("com.bambuna.podcastaddict.service.player.60mntimer")) {
						// HOUR_IN_MILLIS is 3600000 ms, the same unit as the 15 and 30 minute
						// timers above.
						player.setSleepTimer(DateUtils.HOUR_IN_MILLIS, false);
					} else if (intentAction.equals("com.bambuna.podcastaddict.service.player.playfirstepisode")) {
						long firstEpisodeId = PlaylistManager.getInstance().getFirstId();
						// -1 is treated as no first playlist episode, and nothing is played.
						if (firstEpisodeId != -1) {
							player.toggleMode(firstEpisodeId, true);
						}
					}
				}

				// This check sits outside the player block, so dequeue runs whether or not a
				// player was found.
				if (intentAction.equals("com.bambuna.podcastaddict.service.playlist.dequeue")) {
					List<Long> episodeIds = (List<Long>) intent.getSerializableExtra("episodeIds");
					if (episodeIds != null) {
						try {
							if (player == null) {
								PlaylistManager.getInstance().enqueueEpisodes(episodeIds, false);
							} else {
								player.dequeue(episodeIds, false);
							}
						} catch (Exception e) {
							// Failures from either the playlist or the player call are reported
							// and not rethrown.
							CrashReporter.logException(e);
						}
					}
				}
			}
		}
	}
}
