/*
 * Mirror of the audio player listener for the other player. Switching it off is refused while the
 * service runs something that is not an audio episode, and dialog 12 is shown with isAudioPlayer
 * set to false.
 */
package com.velbero.podcast.addict.v2.activity;

import android.os.Bundle;
import android.preference.Preference;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.service.player.PlayerTask;

class AudioPlayerOffChangeListener implements Preference.OnPreferenceChangeListener {
	AudioPlayerOffChangeListener(final PreferencesInitHandler aOwn) {
		owner = aOwn;
	}


	final PreferencesInitHandler owner;
	

	@Override
	public boolean onPreferenceChange(Preference prefs, Object newValue) {
		if (newValue instanceof Boolean) {
			Boolean secondPlayer = (Boolean) newValue;
			PlayerTask service = PodcastAddictApplication.getInstance().getPlayerService();
			if (!secondPlayer && (service != null) && !service.isStopped() && !service.isPlayingAudioEpisode()) {
				// The dialog is skipped while the activity is finishing, but the change is still
				// refused.
				if (!owner.activity.isFinishing()) {
					Bundle bundle = new Bundle();
					bundle.putBoolean(owner.activity.getString(R.string.isAudioPlayer), false);
					owner.activity.showDialog(12, bundle);
				}
				// A false result keeps the stored value unchanged.
				return false;
			}
		}
		
		return true;
	}
}
