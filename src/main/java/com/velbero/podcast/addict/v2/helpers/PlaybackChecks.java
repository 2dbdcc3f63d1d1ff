package com.velbero.podcast.addict.v2.helpers;

import com.velbero.podcast.addict.v2.PlayerState;
import com.velbero.podcast.addict.v2.model.Episode;

public class PlaybackChecks {

	public static boolean canPlayInState(PlayerState state) {
		// With the internal audio player enabled and the player bar always displayed, any state
		// qualifies; otherwise the player must not be idle.
		return (AppPreferences.isInternalAudioPlayerEnabled() && AppPreferences.isAlwaysDisplayPlayerBar()) || !PlayerHelper.isIdleState(state);
	}

	public static boolean canPlayEpisode(Episode episode) {
		// A null episode is never playable.
		return episode != null && (AppPreferences.isAlwaysDisplayPlayerBar() || EpisodeHelper.isAudio(episode) || !AppPreferences.isInternalVideoPlayerEnabled());
	}
}
