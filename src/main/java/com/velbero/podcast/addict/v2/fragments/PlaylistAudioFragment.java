package com.velbero.podcast.addict.v2.fragments;

import com.velbero.podcast.addict.v2.PlaylistType;

/**
 * Fragment holding the Audio Playlist list view
 */
public class PlaylistAudioFragment extends BasePlaylistFragment {

    @Override
    protected PlaylistType getPlaylistType() {
        return PlaylistType.PLAYLIST_AUDIO;
    }
}
