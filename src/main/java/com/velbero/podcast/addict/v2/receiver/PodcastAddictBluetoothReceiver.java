/*
 * Reacts to Bluetooth link broadcasts by adjusting the shared PlayerTask singleton. On disconnect
 * it clears the Bluetooth output flag and pauses playback unless a wired headset is on. On connect
 * it refreshes the current output and may resume. Both static handlers do nothing when no player
 * instance exists, and both pause 100 ms before reading output state.
 */
package com.velbero.podcast.addict.v2.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.util.ThreadHelper;
import com.velbero.podcast.addict.v2.service.player.PlayerTask;

public class PodcastAddictBluetoothReceiver extends BroadcastReceiver {

	@Override
	public void onReceive (Context context, Intent intent) {
		final String intentAction = intent.getAction();
		if (intentAction != null) {
			if (intentAction.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
				Log.e(PodcastAddictBluetoothReceiver.class.getSimpleName(), "Bluetooth device connected...");
				onBluetoothConnected();
			} else if (intentAction.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
				Log.e(PodcastAddictBluetoothReceiver.class.getSimpleName(), "Bluetooth device disconnected...");
				onBluetoothDisconnected();
			} else if (intentAction.equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
				// Nothing to do
			}
		}
	}
	
	public static void onBluetoothDisconnected () {
		final PlayerTask player = PlayerTask.getInstance();
		if (player != null) {
			// The 100 ms pause comes before the Bluetooth checks below, so they are read a moment
			// after the broadcast arrives rather than at once.
			ThreadHelper.sleep(100L);
			if (player.isBluetoothOutput() && !player.isCurrentlyConnectedToBluetooth()) {
				player.setBluetoothOutput(false);
				
				// Playback keeps going when a wired headset is on; it is paused only when it is
				// playing and no headset can take over.
				if (player.isPlaying() && !player.isWiredHeadsetOn())
					player.externalPause();
			}
		}
	}

	public static void onBluetoothConnected () {
		final PlayerTask player = PlayerTask.getInstance();
		if (player != null) {
			ThreadHelper.sleep(100L);
			player.updateCurrentOutput();

			if (player.isCurrentlyConnectedToBluetooth() && AppPreferences.isResumeOnHeadsetConnect()) {
				// Resumes when paused, or from any non-playing state when the media-button
				// priority preference is on; toggleMode(-1, true) toggles without naming a
				// specific episode.
				if (player.isPaused() || (AppPreferences.isMediaButtonHighPriority() && !player.isPlaying())) {
					player.toggleMode(-1, true);
				}
			}
		}
	}
}
