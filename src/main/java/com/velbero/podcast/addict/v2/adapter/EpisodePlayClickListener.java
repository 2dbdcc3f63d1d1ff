/*
 * Handles a tap on an episode row's play button by choosing among casting, in-app playback and an
 * external player. When adapter.showPlayingState is set, casting is tried first, and local
 * playback is skipped if castEpisode reports that it handled the episode. Otherwise the button
 * icon is flipped. Video playlists then go to playEpisode, and audio goes either to the internal
 * player by episode key or to an external app, depending on preferences.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.view.View;

import com.velbero.podcast.addict.v2.PlayerState;
import com.velbero.podcast.addict.v2.PlaylistType;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.CastHelper;
import com.velbero.podcast.addict.v2.helpers.PlayerHelper;
import com.velbero.podcast.addict.v2.helpers.PlaylistHelper;
import com.velbero.podcast.addict.v2.service.player.PlayerTask;

/**
 * Click listener for the Play button displayed on each Episode row
 */
class EpisodePlayClickListener implements View.OnClickListener {

    /**
     * View holder for a given episode row
     */
    private final RowViewHolder holder;
    final PlaylistAdapter adapter;

    /**
     * Constructor
     *
     * @param adapter the parent adapter
     * @param holder  the View Holder associated to the episode
     */
    EpisodePlayClickListener(PlaylistAdapter adapter, RowViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Check if we need to cast first...
        boolean play = true;
        if (adapter.showPlayingState) {
            play = !CastHelper.castEpisode(adapter.context, holder.episode, adapter.application.getPodcast(holder.episode.getPodcastId()));
        }

        if (play) {
            PlayerTask playerTask = adapter.application.getPlayerService();
            if (playerTask != null && PlaylistHelper.isPlaylistEnabled(adapter.playlistType)) {
                // Sets the icon to the state the tap leads to: STOPPED if the service is playing,
                // PLAYING otherwise.
                ActivityHelper.setPlayPauseIcon(holder.playButton, (playerTask.isPlaying() ? PlayerState.STOPPED : PlayerState.PLAYING));
            }

            if (adapter.playlistType == PlaylistType.PLAYLIST_VIDEO) {
                PlayerHelper.playEpisode(adapter.activity, holder.episode);
            } else {
                if (AppPreferences.isInternalAudioPlayerEnabled()) {
                    // A tap while the service is buffering is ignored; with no service yet,
                    // playback is started anyway.
                    if (playerTask == null || !playerTask.isBuffering()) {
                        PlayerHelper.playAtPosition(adapter.activity, holder.episode.getKey(), true);
                    }
                } else {
                    PlayerHelper.playEpisodeExternally(adapter.activity, holder.episode);
                }
            }
        }
    }
}
