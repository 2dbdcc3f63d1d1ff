package com.velbero.podcast.addict.v2.fragments;

import com.velbero.podcast.addict.v2.PlaylistType;

/**
 * Fragment holding the Videos Playlist list view
 */
public class PlaylistVideoFragment extends BasePlaylistFragment {

    /**
     * Selects the video playlist for the shared playlist list logic.
     */
    @Override
    protected PlaylistType getPlaylistType() {
        return PlaylistType.PLAYLIST_VIDEO;
    }
}
