/*
 * Runs the follow-up work after an episode finishes playing. It loads the episode by id, then
 * optionally deletes its files, marks it read and removes it from the queue, and finally either
 * sends the playback state or releases the player. The podcast's preferences gate each step, and
 * the constructor flags can skip deletion or the final refresh. The steps run in this order on the
 * calling thread, and each phase's duration is logged. When no episode is found for the id, only
 * the last log line runs.
 */
package com.velbero.podcast.addict.v2.service.player;

import android.util.Log;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.CleanupHelper;
import com.velbero.podcast.addict.v2.helpers.EpisodeHelper;
import com.velbero.podcast.addict.v2.helpers.EventBroadcaster;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.util.TextHelper;
import com.velbero.podcast.addict.v2.util.ThreadHelper;

import java.util.Collections;

/**
 * Executes optional actions (removal of playing episode from queue, deletion of the episode, mark as read, ...)
 */
class CompletedPostTreatmentRunnable implements Runnable {

	private static final String TAG = "PlayerTask";

	final PlayerTask playerTask;
	private final long episodeId;
	/**
	 * When true, the deletion phase is skipped whatever the podcast's auto-delete preference says.
	 */
	private final boolean skipDelete;
	/**
	 * Passed unchanged as the second argument of removeEpisode when the episode is dequeued.
	 */
	private final boolean updateQueue;
	/**
	 * When true, the closing block that releases the player or sends the playback state is
	 * skipped.
	 */
	private final boolean skipQueueRefresh;

	CompletedPostTreatmentRunnable(PlayerTask playerTask, long episodeId, boolean skipDelete, boolean updateQueue, boolean skipQueueRefresh) {
		this.playerTask = playerTask;
		this.episodeId = episodeId;
		this.skipDelete = skipDelete;
		this.updateQueue = updateQueue;
		this.skipQueueRefresh = skipQueueRefresh;
	}

	@Override
	public void run() {
		ThreadHelper.nameCurrentThread(this);

		// Get episode
		long start = System.currentTimeMillis();

		// May return null; every step below is guarded by the null check, so a missing episode
		// only produces log lines.
		Episode episode = EpisodeHelper.getEpisode(episodeId);

		Log.d(TAG, "completedPostTreatment('" + (episode == null ? "null" : TextHelper.nullToEmpty(episode.getTitle())) + "')");

		if (episode != null) {

			// Delete
			if (!skipDelete) {
				if (AppPreferences.isDeleteWhenDonePlaying(episode.getPodcastId())) {
					// Deletion proceeds if favorites are not protected or the episode is not a
					// favorite. For example, with keep-favorites on and a favorite episode, both
					// operands are false and nothing is deleted.
					if (!AppPreferences.isKeepFavoritesUponAutoDeletion() ||
							!EpisodeHelper.isEpisodeFavorite(episode, true)) {

						// Files opened from outside the app (standalone podcast) are never deleted here.
						if (!PodcastHelper.isStandalonePodcast(episode.getPodcastId())) {
							// The episode key is wrapped in a one-element list because
							// deleteEpisodes takes a list; the third argument is false here.
							CleanupHelper.deleteEpisodes(playerTask.context, Collections.singletonList(episode.getKey()), false);
							// Both branches log and show a message; only the wording differs,
							// depending on whether the trash is enabled.
							if (AppPreferences.isTrashEnabled()) {
								String message = playerTask.context.getString(R.string.episodeMovedToTrash, episode.getTitle());
								Log.d(TAG, message);
								playerTask.showMessage(message);
							} else {
								String message = playerTask.context.getString(R.string.episodeDeleted, episode.getTitle());
								Log.d(TAG, message);
								playerTask.showMessage(message);
							}
						}
					}
				}
			}

			long end = System.currentTimeMillis();
			Log.d(TAG, "completedPostTreatment - Episode '" + TextHelper.nullToEmpty(episode.getTitle()) + "' deleted in " + (end - start) + "ms");

			// Mark as Read
			start = System.currentTimeMillis();
			if (AppPreferences.isMarkReadWhenDonePlaying(episode.getPodcastId())) {
				// Already-seen episodes are not marked again, so no redundant async update is
				// issued.
				if (!episode.isSeen()) {
					// Asynchronous, so the "marked read in" timing below measures only the
					// scheduling, not the database write.
					EpisodeHelper.markEpisodeReadAsync(playerTask.context, episode, true, false);
					Log.d(TAG, "Episode '" + TextHelper.nullToEmpty(episode.getTitle()) + "' marked as read");
				}
			}
			end = System.currentTimeMillis();
			Log.d(TAG, "completedPostTreatment - Episode '" + TextHelper.nullToEmpty(episode.getTitle()) + "' marked read in " + (end - start) + "ms");

			// Dequeue episode
			start = System.currentTimeMillis();
			if (AppPreferences.isAutomaticDequeue(episode.getPodcastId())) {
				// Dequeuing is a separate preference from deletion, so an episode can leave the
				// queue without being deleted, or the reverse.
				playerTask.playlistManager.removeEpisode(episode.getKey(), updateQueue, false);

				// Episodes of the standalone podcast are also deleted from the database after
				// dequeuing.
				if (PodcastHelper.isStandalonePodcast(episode.getPodcastId())) {
					// A standalone episode is never deleted by the phase above, so it is removed
					// here at the database level instead.
					playerTask.databaseHelper.deleteEpisodesByIds(Collections.singletonList(episode.getKey()));
				}

				Log.d(TAG, "Episode '" + TextHelper.nullToEmpty(episode.getTitle()) + "' dequeued");
				// Sends the playback state at once; the refresh below may send it again.
				playerTask.playerService.sendPlaybackState(playerTask.playlistManager.getCurrentId(), playerTask.getPlayerStatus(false));
			}

			// Refresh the queue UI if needed
			if (!skipQueueRefresh) {
				// If the queue has no current episode left, the player is released rather than
				// given a playback state for nothing.
				if (playerTask.playlistManager.isCurrentEmpty()) {
					EventBroadcaster.releasePlayer(playerTask.context);
				} else {
					playerTask.playerService.sendPlaybackState(playerTask.playlistManager.getCurrentId(), playerTask.getPlayerStatus(false));
				}
			}
		}

		// Start was last reset before the dequeue phase, so this time covers the dequeue and the
		// refresh. When the episode is null, it covers the whole run.
		Log.d(TAG, "completedPostTreatment - Episode '" + (episode == null ? "null" : TextHelper.nullToEmpty(episode.getTitle())) + "' dequeued in " + (System.currentTimeMillis() - start) + "ms");
	}
}
