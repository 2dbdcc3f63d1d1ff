/*
 * Refreshes subscribed podcasts in the background and reports progress and results in
 * notifications. updatePodcasts reads the ids marked for update and submits one PodcastRefreshTask
 * per id to a fixed-size pool. It then sums the new-episode counts the futures return while
 * holding a Wi-Fi lock. The workers report through publishProgress, which updateProgress turns
 * into the ongoing notification and service calls. At the end, onUpdateFinished replaces the
 * progress notification with a new-episodes notification, and getLargeIcon can stop the run early
 * through cancelRequested and shutdownNow.
 */
package com.velbero.podcast.addict.v2.service.player;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.app.NotificationCompat;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.UpdateStatus;
import com.velbero.podcast.addict.v2.activity.NewEpisodesActivity;
import com.velbero.podcast.addict.v2.activity.PodcastListActivity;
import com.velbero.podcast.addict.v2.database.CursorMapper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.helpers.UnreadBadgeHelper;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.receiver.NotificationBroadcastReceiver;
import com.velbero.podcast.addict.v2.service.PodcastAddictService;
import com.velbero.podcast.addict.v2.util.NetworkUtils;
import com.velbero.podcast.addict.v2.util.ThreadHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

public class PodcastUpdateTask extends NotificationTask {

	private long startTime;
	private final boolean updateAll;
	/**
	 * Volatile because another thread sets it through getLargeIcon while the update thread reads
	 * it in the future loop.
	 */
	public volatile boolean cancelRequested = false;
	private WifiManager.WifiLock wifiLock = null;
	/**
	 * Package-visible and replaced with a fresh counter at the start of every run.
	 */
	AtomicInteger updateCount = new AtomicInteger(0);
	static boolean updating = false;
	/**
	 * Static, so it is shared by every instance; reset to 0 at the start of each run.
	 */
	private static int maxProgress = 0;

	private final ExecutorService executor;
	private final PodcastAddictApplication app;
	private static final int UPDATE_NOTIFICATION_ID = 1000;

	public PodcastUpdateTask(PodcastAddictService service, boolean updateAll) {
		super(service);
		this.updateAll = updateAll;
		app = PodcastAddictApplication.getInstance();
		startOngoingNotification(UPDATE_NOTIFICATION_ID);
		// The pool size comes from a preference, which caps how many podcasts refresh at once.
		executor = Executors.newFixedThreadPool(AppPreferences.getUpdateConcurrentThreadNumber());
	}

	@Override
	protected void configureIcons() {
		smallIconRes = android.R.drawable.ic_popup_sync;
		largeIconRes = android.R.drawable.ic_popup_sync;
		iconRes = R.drawable.ic_stat_logo_notification;
	}

	@Override
	protected void onProgressUpdate(Object... progress) {
		this.updateProgress((Integer[]) progress);
	}

	/**
	 * Lets the refresh tasks report progress from their worker threads. The values reach
	 * onProgressUpdate as an Integer[].
	 */
	void publishProgress(Integer... progress) {
		super.publishProgress((Object[]) progress);
	}

	protected void updateProgress(Integer... progress) {
		// The array holds podcast id, position, total and event code, in that order.
		long podcastId = progress[0].intValue();
		int currentPosition = progress[1];
		int total = progress[2];
		int event = progress[3];

		// Workers finish out of order, so only a position at or above the highest seen updates the
		// notification. For example, reports 3 then 2: the 2 is skipped, but its event code is
		// still handled below.
		if (currentPosition >= maxProgress) {
			maxProgress = currentPosition;

			Podcast podcast = app.getPodcast(podcastId);
			if (podcast == null) {
				return;
			}

			if (!AppPreferences.isHideUpdateInProgressNotification() && podcast != null) {
				String title = ((PodcastAddictService) service).getString(R.string.podcasts_update);
				String message = "(" + currentPosition + "/" + total + ")" + " - " + PodcastHelper.getPodcastTitle(podcast);
				updateNotificationWithIds(UPDATE_NOTIFICATION_ID, podcast.getThumbnailId(), title, message, startTime, currentPosition, total, true, false);
			}
		}
		// Event codes are handled even when the notification update was skipped, except when the
		// podcast lookup returned early.
		switch (event) {
			case -5:
				((PodcastAddictService) service).setConnectionFailed(true);
				break;
			case -2:
				PodcastAddictApplication.getInstance().getDatabase().updateAllPodcastsUpdateStatus(UpdateStatus.DONE);
				break;
			case 2:
				((PodcastAddictService) service).notifyUpdateInProgress();
				break;
			default:
				break;
		}
	}

	@Override
	protected Long doInBackground(Object... params) {
		return updatePodcasts((Long[]) params);
	}

	@Override
	protected void onCancelled(Object newEpisodes) {
		onUpdateCancelled((Long) newEpisodes);
	}

	@Override
	protected void onPostExecute(Object newEpisodes) {
		onUpdateFinished((Long) newEpisodes);
	}

	protected Long updatePodcasts(Long... params) {
		ThreadHelper.nameCurrentThread(this);
		int newEpisodes = 0;
		maxProgress = 0;
		updateCount = new AtomicInteger(0);
		startTime = new Date().getTime();
		// The value of the comments auto-download preference is what is passed to each refresh
		// task as refreshEnclosureFilesize.
		boolean refreshEnclosureFilesize = AppPreferences.isCommentsAutoDownload();

		List<Long> podcastIds = PodcastAddictApplication.getInstance().getDatabase().getPodcastIdsByUpdateStatus(UpdateStatus.TO_BE_UPDATED, updateAll);
		int podcastNb = podcastIds.size();

		// If already cancelled, no tasks are submitted and 0 is returned.
		if (!isCancelled()) {
			updating = false;
			wifiLock = NetworkUtils.acquireWifiLock(service, "Podcast Addict Update Service lock");
			try {
				List<Future<Integer>> list = new ArrayList<Future<Integer>>(podcastNb);
				for (Long podcastId : podcastIds) {
					Future<Integer> task = executor.submit(
							new PodcastRefreshTask(this, (PodcastAddictService) service, podcastId.longValue(), refreshEnclosureFilesize, podcastNb));
					list.add(task);
				}

				// Shutdown lets the submitted tasks finish but accepts no new ones, so the pool
				// threads end once the queue drains.
				executor.shutdown();
				for (Future<Integer> future : list) {
					try {
						// Once cancellation is requested, only finished futures are read, so the
						// loop never blocks on a task that was interrupted or never started.
						if (cancelRequested || isCancelled()) {
							if (future.isDone()) {
								newEpisodes += future.get();
							}
						} else {
							newEpisodes += future.get();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (ExecutionException e) {
						e.printStackTrace();
					}
				}
			} finally {
				// In finally, so the lock is released even if submission or summing throws.
				NetworkUtils.releaseWifiLock(wifiLock);
				wifiLock = null;
			}
		}

		return (long) newEpisodes;
	}

	protected void onUpdateFinished(Long newEpisodes) {
		cancelNotification(UPDATE_NOTIFICATION_ID);
		// The notification counts all new episodes of subscribed podcasts, not just this run's
		// total. The list holds at most 10 episodes with new_status = 1, newest first.
		if (newEpisodes != null && newEpisodes > 0) {
			long nbNewEpisodes = PodcastAddictApplication.getInstance().getDatabase().countNewEpisodesOfSubscribed();
			List<Episode> episodes = CursorMapper.readEpisodes(PodcastAddictApplication.getInstance().getDatabase().queryEpisodes(
					Boolean.valueOf(AppPreferences.isHideSeenEpisodes()), "new_status = 1 ", "publication_date desc", 10, false), false);
			loadEpisodeData(service, episodes);

			String newEpisodesMessage = ((PodcastAddictService) service).getResources().getQuantityString(R.plurals.newEpisodes, (int) nbNewEpisodes, (int) nbNewEpisodes);
			showEpisodesNotification(1001, newEpisodesMessage, nbNewEpisodes, episodes);
			UnreadBadgeHelper.scheduleBadgeUpdate(service, false);
		}

		((PodcastAddictService) service).onUpdateFinished(newEpisodes.longValue(), cancelRequested);
	}

	protected void onUpdateCancelled(Long newEpisodes) {
		cancelNotification(UPDATE_NOTIFICATION_ID);
		super.onCancelled(newEpisodes);
	}

	@Override
	protected CharSequence getTicker() {
		// Returns an empty ticker when no service is attached.
		return service == null ? "" : ((PodcastAddictService) service).getString(R.string.podcasts_update);
	}

	@Override
	protected Intent createIntent() {
		return new Intent(service, PodcastListActivity.class);
	}

	@Override
	protected Intent createContentIntent() {
		return new Intent(service, NewEpisodesActivity.class);
	}

	@Override
	protected boolean shouldNotify() {
		return !AppPreferences.isHideUpdateCompletedNotification();
	}

	@Override
	protected PendingIntent createDeleteIntent() {
		Intent deleteIntent = new Intent(service, NotificationBroadcastReceiver.class);
		deleteIntent.setAction("com.bambuna.podcastaddict.receiver.NotificationBroadcastReceiver.newEpisodeNotificationCancelled");
		// FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent before creating this
		// one.
		return PendingIntent.getBroadcast(service, 0, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	@Override
	protected void customizeBuilder(NotificationCompat.Builder builder, Episode firstEpisode) {
		// Nothing to do here
	}

	// Cancels the running update
	public void getLargeIcon() {
		// The flag is set before shutdownNow so that the future loop switches to its non-blocking
		// path. shutdownNow interrupts running workers and drops queued ones.
		cancelRequested = true;
		try {
			executor.shutdownNow();
		} catch (Exception e) {
			com.a.a.h.a(e);
		}
	}

	@Override
	public void stop() {
		super.stop();
		// Also releases the Wi-Fi lock here, in addition to the finally block in updatePodcasts.
		NetworkUtils.releaseWifiLock(wifiLock);
		wifiLock = null;
	}
}
