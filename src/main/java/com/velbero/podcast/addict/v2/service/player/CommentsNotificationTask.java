/*
 * Fetches remote comments for a list of episodes on a background thread, saves them to the
 * database and reports progress and results through notifications. The constructor posts the
 * ongoing notification 3000. doInBackground runs updateComments, which publishes each episode's
 * index; onProgressUpdate and updateProgress turn that index into notification text. onPostExecute
 * hands the total to onCommentsUpdated, which removes notification 3000, posts summary 3001 when
 * comments arrived and reports the count to the service. The episodes list is read on both the
 * background thread and the UI thread.
 */
package com.velbero.podcast.addict.v2.service.player;

import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.PodcastListActivity;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.service.PodcastAddictService;
import com.velbero.podcast.addict.v2.util.MiscUtils;
import com.velbero.podcast.addict.v2.util.NetworkUtils;
import com.velbero.podcast.addict.v2.util.RSSFeedTool;
import com.velbero.podcast.addict.v2.util.ThreadHelper;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * New comments notifier thread implementation
 * 
 */
public class CommentsNotificationTask extends NotificationTask {

	private static final String TAG = CommentsNotificationTask.class.getSimpleName();

	/**
	 * Read by the background loop, by the progress text and by createIntent, where a size of
	 * exactly one chooses the episode list screen over the podcast list.
	 */
	private final List<Episode> episodes;
	/**
	 * Set once when the update starts and passed as the "when" time of every progress
	 * notification, so the shown timestamp stays fixed while the progress text changes.
	 */
	private long lastUpdateTime;

	public CommentsNotificationTask(PodcastAddictService service, List<Episode> episodes) {
		super(service);

		this.episodes = episodes;

		// Must run after episodes is assigned, because startOngoingNotification calls
		// createIntent, which reads episodes.
		startOngoingNotification(3000);
	}

	/**
	 * Sums the sizes of the comment lists fetched for each episode. A failure on one episode is
	 * logged and the loop moves on to the next. Returns 0 when the task is already cancelled or
	 * the network check fails.
	 */
	protected Long updateComments(Long... params) {
		long updateNb = 0;
		ThreadHelper.nameCurrentThread(this);
		Date currentTime = new Date();
		lastUpdateTime = currentTime.getTime();

		if (!isCancelled()) {
			if (NetworkUtils.isNetworkAllowed(service, 1)) {
				int count = 0;
				for (Episode episode : episodes) {
					if (!isCancelled()) {
						try {
							// The index is published before it is incremented, so the first
							// episode reports 0 and updateProgress adds 1 for display.
							publishProgress(new Integer[] { count++ });

							// Fetch episode remote comments
							List comments = RSSFeedTool.fetchComments(episode, false);

							// Save them in DB
							PodcastAddictApplication.getInstance().getDatabase().insertComments(comments);

							updateNb += comments.size();
						} catch (Exception e) {
							Log.e(TAG, e.getClass().getSimpleName() + " while updating comments for episode '" + episode.getTitle() + "' : "
									+ MiscUtils.getErrorMessage(e));
						}
					}
				}
			} else {
				Log.e(TAG, "Connection lost while updating episodes comments");
			}
		}

		return (long) updateNb;
	}

	@Override
	protected void onProgressUpdate(Object... progress) {
		updateProgress((Integer[]) progress);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return updateComments((Long[]) params);
	}

	protected void onCommentsUpdated(Long updateNb) {

		// Remove ongoing notification
		cancelNotification(3000);

		// Nothing is posted when no comment was fetched, but the service is still told the count,
		// including 0.
		if (updateNb > 0) {
			// The count is used both to pick the plural form and as its format argument; the
			// episode list is null, so the summary gets no expanded style.
			showEpisodesNotification(3001, service.getResources().getQuantityString(R.plurals.newComments, updateNb.intValue(), updateNb.intValue()), updateNb, null);
		}

		((PodcastAddictService) service).onConnectionChecked(updateNb);
	}

	@Override
	protected void onPostExecute(Object object) {
		onCommentsUpdated((Long) object);
	}

	protected void updateProgress(Integer... values) {

		// Builds the progress text from the episode index sent by publishProgress. With one
		// episode the counters stay at -1, so the base class sets no progress bar.
		if (!AppPreferences.isHideUpdateCommentsInProgressNotification()) {
			String title = ((PodcastAddictService) service).getString(R.string.commentsUpdate);
			int currentEpisode = -1;
			int maxEpisode = -1;
			String extraString = "";
			if (episodes.size() > 1) {
				// Example with four episodes and index 1: currentEpisode is 2 and the text becomes
				// " (2/4) - " followed by that episode's title.
				currentEpisode = values[0] + 1;
				maxEpisode = episodes.size();
				extraString += " (" + (currentEpisode) + "/" + maxEpisode + ") - ";
			}
			extraString += episodes.get(values[0]).getTitle();
			updateNotificationWithIds(3000, episodes.get(values[0]).getCoverId(), title, extraString, lastUpdateTime,
					currentEpisode, maxEpisode, true, false);
		}
	}

	@Override
	protected void configureIcons() {
		smallIconRes = R.drawable.comments_icon;
		largeIconRes = R.drawable.comments_new_icon;
		iconRes = R.drawable.comments_icon;
	}

	/**
	 * @return ticker
	 */
	@Override
	protected CharSequence getTicker() {
		return ((PodcastAddictService) service).getString(R.string.commentsUpdate);
	}

	/**
	 * 
	 * @param builder
	 * @param episode
	 */
	@Override
	protected void customizeBuilder(NotificationCompat.Builder builder, Episode episode) {
		// nothing to customize for comments
	}

	/**
	 * The same intent backs the ongoing notification and, through createContentIntent, the summary
	 * notification.
	 */
	@Override
	protected Intent createIntent() {
		Intent intent = null;

		if (episodes.size() == 1) {
			intent = ActivityHelper.createEpisodeListIntent(service, Collections.singletonList(episodes.get(0).getKey()), 0);
		} else {
			intent = new Intent(service, PodcastListActivity.class);
		}

		return intent;
	}

	@Override
	protected Intent createContentIntent() {
		return createIntent();
	}

	@Override
	protected PendingIntent createDeleteIntent() {
		return null;
	}

	/**
	 * An AsyncTask that is cancelled does not run onPostExecute, so the ongoing notification has
	 * to be removed here.
	 */
	@Override
	protected void onCancelled() {
		cancelNotification(3000);
		super.onCancelled();
	}

	/**
	 * Only the final summary is gated by this preference; progress updates follow the separate
	 * in-progress preference in updateProgress.
	 */
	@Override
	protected boolean shouldNotify() {
		return (!AppPreferences.isHideUpdateCommentsCompletedNotification());
	}

}
