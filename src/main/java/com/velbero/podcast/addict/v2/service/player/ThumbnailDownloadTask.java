package com.velbero.podcast.addict.v2.service.player;

import android.os.AsyncTask;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.helpers.EpisodeHelper;
import com.velbero.podcast.addict.v2.helpers.EventBroadcaster;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.NamedItem;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.service.PlayerService;
import com.velbero.podcast.addict.v2.util.FileTools;
import com.velbero.podcast.addict.v2.util.StorageHelper;

import java.io.File;

/**
 * Player task thumbnail downloader thread implementation
 * 
 */
public class ThumbnailDownloadTask extends AsyncTask<Long, Void, Episode> {

	private final PlayerService playerService;

	public ThumbnailDownloadTask(PlayerService playerService) {
		super();
		this.playerService = playerService;
	}

	/**
	 * The id array must hold exactly one non-null id other than -1. Returns the episode only when
	 * a thumbnail update was attempted, and null otherwise, so onPostExecute skips the UI refresh.
	 */
	protected Episode loadThumbnail(Long... id) {
		Episode episode = null;
		boolean changeDetected = false;
		if (playerService != null && id != null && id.length == 1 && id[0] != null && id[0] != -1) {
			episode = EpisodeHelper.getEpisode(id[0]);
			if (EpisodeHelper.isEpisodeDownloaded(episode, true)) {
				boolean needDownload = false;
				NamedItem cover = null;
				// Streamed episodes whose artwork is not extracted always take the update path. Other episodes
				// need a missing cover id, or a cover whose file is absent from the "thumbnails"
				// folder.
				if (EpisodeHelper.isAudio(episode)  && !episode.isArtworkExtracted()) {
					needDownload = true;
				} else {
					long coverId = episode.getCoverId();
					if (coverId != -1) {
						cover = PodcastAddictApplication.getInstance().getDatabase().getBitmapById(coverId);
						if (cover != null) {
							// A cover id that no longer resolves in the database leaves
							// needDownload false.
							needDownload = (!FileTools.fileExistsInFolder("thumbnails", cover.getUrl(), false));
						}
					} else {
						needDownload = true;
					}
				}

				// Do the real download
				if (needDownload) {
					// Set before the podcast and file lookups, so the episode is returned even
					// when those find nothing.
					changeDetected = true;
					// load podcast to get folder
					Podcast podcast = PodcastAddictApplication.getInstance().getPodcast(episode.getPodcastId());
					if (podcast != null) {
						File episodeFile = StorageHelper.getEpisodeFile(podcast, episode);
						if (episodeFile != null) {
							EpisodeHelper.updateEpisodeArtwork(episode, cover, episodeFile.getPath());
						}
					}
				}
			}
		}

		if (!changeDetected) {
			episode = null;
		}
		return episode;
	}

	/**
	 * Runs on the UI thread; a null episode means nothing changed and nothing is refreshed.
	 */
	protected void onThumbnailLoaded(Episode episode) {
		if (episode != null) {
			// Inform UI to update playing episode cover
			playerService.sendEpisodeUpdate(episode);

			// Force rebuild of the Lockscreen widget
			PlayerTask player = PlayerTask.getInstance();
			if (player != null) {
				player.updateLockScreenWidgetMetaData();
			}

			// Refresh the widget thumbnail of streamed episodes
			if (EpisodeHelper.isAudio(episode)) {
				EventBroadcaster.updateWidgetThumbnail(playerService, episode.getCoverId());
			}
		}
		super.onPostExecute(episode);
	}

	@Override
	protected Episode doInBackground(Long... id) {
		return loadThumbnail(id);
	}

	@Override
	protected void onPostExecute(Episode episode) {
		onThumbnailLoaded(episode);
	}
}
