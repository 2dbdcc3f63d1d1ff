/*
 * OK button of the disable-playlist warning: it clears the audio and video playlists, handing the
 * current episode's id to the clear of its own media type. It then turns the playlist setting off
 * and unchecks the preference by hand, since PlaylistToggleListener vetoed the original change.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.DialogInterface;
import android.preference.CheckBoxPreference;

import com.velbero.podcast.addict.v2.PlaylistType;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.model.PlaylistManager;
import com.velbero.podcast.addict.v2.service.player.PlayerTask;

class PlaylistToggleConfirmListener implements DialogInterface.OnClickListener {
    private final CheckBoxPreference preference;
    final PlaylistToggleListener owner;
    
    PlaylistToggleConfirmListener(final PlaylistToggleListener owner, final CheckBoxPreference preference) {
        this.owner = owner;
        this.preference = preference;
        
    }
    
    @Override
    public void onClick(final DialogInterface i, final int n) {
        PlayerTask playerTask = PlayerTask.getInstance();
        long episodeToSkip = -1L;
        // Without a player both calls get -1; with one, the current episode id goes only to the
        // list of its type, e.g. audio episode 42 clears audio with 42 and video with -1.
        boolean skippedEpisodeIsAudio = true;
        if (playerTask != null) {
            episodeToSkip = playerTask.getCurrentEpisodeId();
            skippedEpisodeIsAudio = playerTask.isPlayingAudioEpisode();
        }
        PlaylistManager.getInstance().clearPlaylist(skippedEpisodeIsAudio ? episodeToSkip : -1L, PlaylistType.PLAYLIST_AUDIO);
        PlaylistManager.getInstance().clearPlaylist(skippedEpisodeIsAudio ? -1L : episodeToSkip, PlaylistType.PLAYLIST_VIDEO);
        AppPreferences.setPlaylistEnabled(false);
        this.preference.setChecked(false);
    }
}
