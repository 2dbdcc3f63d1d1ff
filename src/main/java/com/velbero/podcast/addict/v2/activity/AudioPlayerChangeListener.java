/*
 * Change listener that refuses to switch this player setting off while the player service runs and
 * plays an audio episode, and shows dialog 12 instead.
 */
package com.velbero.podcast.addict.v2.activity;

import android.os.Bundle;
import android.preference.Preference;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.service.player.PlayerTask;

class AudioPlayerChangeListener implements Preference.OnPreferenceChangeListener {
	AudioPlayerChangeListener(final PreferencesInitHandler aOwn) {
		owner = aOwn;
	}


	final PreferencesInitHandler owner;
	

	@Override
	public boolean onPreferenceChange(Preference prefs, Object newValue) {
		boolean ret = true;
		if (newValue instanceof Boolean) {
			Boolean secondPlayer = (Boolean) newValue;
			PlayerTask service = PodcastAddictApplication.getInstance().getPlayerService();
			// Only a switch to false is checked. Enabling, a missing service, a stopped service or
			// a non-audio session is accepted unchanged.
			if (!secondPlayer && (service != null) && !service.isStopped() && service.isPlayingAudioEpisode()) {
				if (!owner.activity.isFinishing()) {
					Bundle bundle = new Bundle();
					bundle.putBoolean(owner.activity.getString(R.string.isAudioPlayer), true);
					// The bundle carries true under the isAudioPlayer key, where the sibling
					// off-listener passes false.
					owner.activity.showDialog(12, bundle);
				}
				// Returning false makes the framework discard the new value, so the stored setting
				// stays on.
				ret = false;
			}
		}
		return ret;
	}
}
