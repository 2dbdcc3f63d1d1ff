/*
 * Downloads podcast episodes one at a time on a worker thread, taking episode ids from a bounded
 * blocking queue that callers fill through enqueueDownload. For each id, downloadEpisode loads the
 * episode and podcast into shared fields, holds a Wi-Fi lock and calls performDownload.
 * performDownload streams the HTTP body to a file, with range-based resume, retries, waiting for
 * the network and cancellation checks. Progress and completion travel through publishProgress as
 * two or four Integer values. handleProgressUpdate redraws the ongoing notification and, for
 * four-value updates, reports the result code to the service and shows success or failure
 * messages.
 */
package com.velbero.podcast.addict.v2.service.player;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.support.v4.app.NotificationCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;

import com.velbero.podcast.addict.v2.AutoDownloadMode;
import com.velbero.podcast.addict.v2.DownloadStatus;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.NewDownloadsActivity;
import com.velbero.podcast.addict.v2.database.CursorMapper;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.exception.ImportException;
import com.velbero.podcast.addict.v2.exception.SyncException;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AnalyticsHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.CleanupHelper;
import com.velbero.podcast.addict.v2.helpers.EpisodeHelper;
import com.velbero.podcast.addict.v2.helpers.EventBroadcaster;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.model.CodeLabel;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.PlaylistManager;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.receiver.NotificationBroadcastReceiver;
import com.velbero.podcast.addict.v2.receiver.PodcastAddictPlayerReceiver;
import com.velbero.podcast.addict.v2.service.PodcastAddictService;
import com.velbero.podcast.addict.v2.util.FileTools;
import com.velbero.podcast.addict.v2.util.HttpDownload;
import com.velbero.podcast.addict.v2.util.HttpRedirectUtils;
import com.velbero.podcast.addict.v2.util.IoUtils;
import com.velbero.podcast.addict.v2.util.MiscUtils;
import com.velbero.podcast.addict.v2.util.NetworkUtils;
import com.velbero.podcast.addict.v2.util.RSSFeedTool;
import com.velbero.podcast.addict.v2.util.StorageHelper;
import com.velbero.podcast.addict.v2.util.TextHelper;
import com.velbero.podcast.addict.v2.util.ThreadHelper;
import com.velbero.podcast.addict.v2.util.WebTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

/**
 * Extends NotificationTask, which supplies service, the notification helpers and the
 * doInBackground/publishProgress/onProgressUpdate cycle that this class overrides.
 */
public class DownloaderTask extends NotificationTask
{
	private static final String LOG_TAG = "DownloaderTask";

	private Podcast podcast = null;
	private Episode episode = null;
	private String episodeTitle = null;
	private Throwable lastException = null;
	private Intent completedIntent = null;
	/**
	 * -1 means unknown and 0 to 100 is a percentage; when no file size is known it holds the
	 * negated megabytes downloaded, so 5 MB is stored as -5.
	 */
	private int progress = -1;
	/**
	 * Bytes per second from the last speed measurement in performDownload, or -1 until the first
	 * measurement of each download.
	 */
	private int downloadSpeed = -1;
	/**
	 * Written by cancelDownloads and read by the download loops on the worker thread; volatile
	 * makes the write visible there without locking.
	 */
	private volatile boolean cancelled = false;

	/**
	 * Used only as the capacity of downloadQueue; the read buffers in performDownload are 8192 or
	 * 4096 bytes.
	 */
	private final int bufferSize = 8096;
	/**
	 * Holds episode ids waiting to be downloaded; take blocks the worker while it is empty, and
	 * put blocks the caller once it holds 8096 ids.
	 */
	private final ArrayBlockingQueue downloadQueue;
	/**
	 * Set when each episode starts and passed to the notification as its time.
	 */
	private long startTime;
	/**
	 * Pads to at least two digits, so 7 becomes "07" and 123 stays "123".
	 */
	private final NumberFormat percentFormat = new DecimalFormat("##00");

	@Override
	protected Object doInBackground(Object... params) {
		// The ids passed to the task are not read; all work comes from downloadQueue.
		return consumeQueue((Long[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		// Runs only after consumeQueue has left its loop through an interrupted take.
		handleStopped((Long) result);
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		// A raw publishProgress() hands over an Object[], so the values are copied into an Integer[].
		handleProgressUpdate(java.util.Arrays.copyOf(values, values.length, Integer[].class));
	}

	/**
	 * Held only while one episode downloads; released in downloadEpisode's finally block and again
	 * in stop.
	 */
	private WifiManager.WifiLock wifiLock = null;
	/**
	 * True while performDownload polls for a network; handleProgressUpdate then shows a network
	 * error in place of the title and hides the progress bar.
	 */
	private boolean waitingForConnection = false;
	private boolean paused = false;
	/**
	 * Cached result of the last resumeConnection call; isNetworkOk and the streaming loop read it
	 * instead of querying the network each time.
	 */
	private boolean connected = false;
	/**
	 * Set by handleFailure and shown by the -1 branch of handleProgressUpdate, then cleared after
	 * each completion update.
	 */
	private String failureMessage = null;
	/**
	 * Set by requestProgressUpdate; it forces the next chunk, or the first network-wait tick, to
	 * broadcast progress, and updateDownloadProgress clears it.
	 */
	private boolean progressUpdateRequested = false;

	/**
	 * These two counters build the "(n/m)" part of the notification title; both return to 0 once
	 * the queue drains.
	 */
	private final AtomicInteger completedCount = new AtomicInteger(0);
	private final AtomicInteger totalCount = new AtomicInteger(0);

	/**
	 * Notification id 2000 is the ongoing download notification throughout this class; 2001 is the
	 * new-downloads summary.
	 */
	public DownloaderTask(PodcastAddictService aService) {
		super(aService);
		startOngoingNotification(2000);
		downloadQueue = new ArrayBlockingQueue<>(bufferSize);
	}

	@Override
	protected void configureIcons() {
		smallIconRes = android.R.drawable.stat_sys_download;
		largeIconRes = android.R.drawable.stat_sys_download;
		iconRes = R.drawable.ic_stat_logo_notification;
	}

	/**
	 * progressStatus holds queue size, progress, episode id and result code, with only the first
	 * two present for plain refreshes. The progress slot is not read; the progress field is used
	 * instead. enqueueDownload and cancelDownloads call this directly on their own thread, and the
	 * worker reaches it through onProgressUpdate.
	 */
	@TargetApi(11)
	protected void handleProgressUpdate(Integer... progressStatus) {
		int queueSize = progressStatus[0];
		if (!AppPreferences.isHideDownloadInProgressNotification()) {
			try {
				if (episode != null && podcast != null) {
					boolean largeContent = false;
					StringBuilder displayedTitle = new StringBuilder(service.getString(R.string.download));
					StringBuilder displayedSubTitle = new StringBuilder();
					boolean showProgressBar = true;
					// Example: with 2 completed and 5 in total the title gets " (3/5)"; Math.min
					// keeps 5 of 5 from showing as 6/5.
					if (queueSize > 0 || completedCount.get() > 0) {
						displayedTitle.append(" (" + Math.min(completedCount.get() + 1, totalCount.get()) + "/").append(totalCount).append(")");
					}
					// Negative progress values hold the downloaded size in MB
					if (progress < -1) {
						largeContent = true;
						// Example: progress -12 shows "[12" followed by the megabyte label and "]
						// - ".
						displayedSubTitle.append("[").append(percentFormat.format(progress * -1)).append(service.getString(R.string.megaByte)).append("] - ");
					} else if (progress != -1) {
						// Example: progress 7 shows "[07%] - ".
						displayedSubTitle.append("[").append(percentFormat.format(progress)).append("%] - ");
					}
					if (waitingForConnection) {
						displayedSubTitle.append(NetworkUtils.getNetworkErrorMessage(service, 2));
						showProgressBar = false;
					} else {
						if (downloadSpeed >= 0) {
							displayedTitle.append(" - ").append(MiscUtils.formatFileSize(downloadSpeed)).append("/s");
						}
						displayedSubTitle.append(episode.getTitle());
						String podcastDisplayInfo = PodcastHelper.getPodcastTitle(podcast);
						if (!TextUtils.isEmpty(podcastDisplayInfo)) {
							displayedSubTitle.append(" (").append(podcastDisplayInfo).append(")");
						}
					}
					// The bar maximum is 100, matching the percentage kept in progress.
					updateNotificationWithIds(2000, podcast.getThumbnailId(), displayedTitle.toString(),
							displayedSubTitle.toString(), startTime, progress, 100, showProgressBar, largeContent);
				}
			} catch (Exception e) {
			}
		}
		// Only completion updates carry four values: the queue size, the progress, the episode id
		// and the result code.
		if (progressStatus.length == 4) {
			int episodeId = progressStatus[2];
			int progressResult = progressStatus[3];
			((PodcastAddictService) service).onDownloadCompleted(episodeId, progressResult);
			// An empty queue means the batch is over, so the ongoing notification and both
			// counters are reset.
			if (queueSize == 0) {
				cancelNotification(2000);
				completedIntent = null;
				completedCount.set(0);
				totalCount.set(0);
			}
			// Code 0 is success. The new-downloads counter is incremented, and at most 10 of the
			// latest downloaded episodes are read for the summary notification; for example, a
			// counter of 14 still queries only 10 rows.
			if (progressResult == 0) {
				int nbNewEpisodes = AppPreferences.incrementNewDownloadsCounter(1);
				List<Episode> unplayedEpisodes = CursorMapper.readEpisodes(PodcastAddictApplication.getInstance().getDatabase()
						.queryEpisodes(AppPreferences.isHideSeenEpisodes(), PodcastDatabase.DOWNLOADED_WHERE, "downloaded_date desc", Math.min(10, nbNewEpisodes), false), false);
				loadEpisodeData(service, unplayedEpisodes);
				showEpisodesNotification(2001, service.getResources().getQuantityString(R.plurals.newDownloadedEpisodes, nbNewEpisodes, nbNewEpisodes),
						nbNewEpisodes, unplayedEpisodes);
				completedIntent = null;
			} else if (progressResult == -1) { // download failed
				((PodcastAddictService) service).setManualUpdate(true);
				showFailureNotification(episodeTitle, TextHelper.nullToEmpty(failureMessage));
			} else if (progressResult == -2) { // not enough space
				StringBuilder sb = new StringBuilder(service.getString(R.string.notEnoughtFreeSpaceFailure)).append("\n(").append(service.getString(R.string.freeSpace)).append(": ")
						.append(MiscUtils.formatSizeOrUnavailable(service, StorageHelper.getAvailableSpace(StorageHelper.getPodcastFolder()))).append(")");
				showFailureNotification(episodeTitle, sb.toString());
				// The remaining queued ids are dropped after a space failure, and likewise after a
				// storage failure below.
				downloadQueue.clear();
			} else if (progressResult == -4) { // storage location not ready
				showFailureNotification(episodeTitle, service.getString(R.string.storageLocationNotReady, TextHelper.nullToEmpty(StorageHelper.getPodcastFolder())));
				downloadQueue.clear();
			} else if (progressResult == -3) { // unexpected exception
				// Example: an IOException caused by a SocketException gives "Exception:
				// IOException - SocketException"; lastException is cleared so a later failure
				// cannot reuse it.
				String message = "Exception: ";
				if (lastException != null) {
					message += lastException.getClass().getSimpleName();
					if (lastException.getCause() != null) {
						message += " - " + lastException.getCause().getClass().getSimpleName();
					}
					lastException = null;
				}
				showFailureNotification(episodeTitle, message);
			} else if (progressResult == -10) { // cancelled
				ActivityHelper.showToast(service, service.getString(R.string.episodeDownload) + " '" + episodeTitle + "' " + service.getString(R.string.cancelled));
			}

			// Cleared so the next episode's messages cannot show this title or failure text.
			episodeTitle = null;
			failureMessage = null;
		}
	}

	/**
	 * Shows a toast built from the failure header and the episode name. When the message is
	 * non-empty, it follows two newlines and is colored orange and bold.
	 */
	private void showFailureNotification(String episodeName, String criticalMessage) {
		StringBuilder sb = new StringBuilder(service.getString(R.string.episodeDownloadFailure)).append(" '").append(episodeName).append("' ...");
		boolean isEmpty = TextUtils.isEmpty(criticalMessage);
		if (!isEmpty) {
			sb.append("\n\n");
		}
		// The span starts after the header and the newlines, so only the message part is styled.
		int toastErrorStartIndex = sb.toString().length();
		sb.append(TextHelper.nullToEmpty(criticalMessage));
		SpannableString ss = new SpannableString(sb.toString());
		if (!isEmpty) {
			ss.setSpan(new ForegroundColorSpan(service.getResources().getColor(R.color.orange_logo)), toastErrorStartIndex, sb.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new StyleSpan(Typeface.BOLD), toastErrorStartIndex, sb.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		ActivityHelper.showToast(service, ss);
	}

	/**
	 * Loops until an interrupted take; each id is handled fully before the next is taken, so
	 * downloads never overlap.
	 */
	protected Long consumeQueue(Long... id) {
		ThreadHelper.nameCurrentThread(this);
		while (true) {
			try {
				downloadEpisode((Long) downloadQueue.take());
			} catch (InterruptedException e) {
				break;
			}
		}
		return 0L;
	}

	/**
	 * Id -1 is ignored. An id already queued, or equal to the episode now downloading, is skipped,
	 * so totalCount counts each accepted id once.
	 */
	public void enqueueDownload(long episodeId) {
		Log.d(LOG_TAG, "download(" + episodeId + ")");

		if (episodeId != -1) {
			try {
				if (!downloadQueue.contains(episodeId) && (episode == null || episodeId != episode.getKey())) {
					downloadQueue.put(episodeId);
					totalCount.addAndGet(1);
					// Called directly with two values, so it only refreshes the notification title
					// with the new total.
					handleProgressUpdate(downloadQueue.size(), progress);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void downloadEpisode(long episodeId) {

		Log.d(LOG_TAG, "consume(" + episodeId + ")");

		// If the episode or its podcast cannot be loaded, no download happens and the code falls
		// through to the field reset at the end.
		episode = EpisodeHelper.getEpisode(episodeId);
		if (episode != null) {
			podcast = PodcastAddictApplication.getInstance().getPodcast(episode.getPodcastId());
			if (podcast != null) {
				startTime = new Date().getTime();
				// Two-value update that shows the notification for the new episode before any
				// network work.
				publishProgress(downloadQueue.size(), progress);
				wifiLock = NetworkUtils.acquireWifiLock(service, "Podcast Addict Download Service lock");
				try {
					CleanupHelper.cleanupPodcast(service, podcast);

					// A return of 1 from moveEpisodesToTrash counts as already downloaded only if
					// the episode file also exists. In that case no request is made and a success
					// code 0 with progress 100 is published.
					boolean isAlreadyDownloaded = CleanupHelper.moveEpisodesToTrash(service, Collections.singletonList(episode.getKey())) == 1;
					if (isAlreadyDownloaded) {
						File file = StorageHelper.getEpisodeFile(podcast, episode);
						if (file != null && file.exists()) {
							isAlreadyDownloaded = true;
						} else {
							isAlreadyDownloaded = false;
						}
					}

					if (!isAlreadyDownloaded) {
						if (performDownload()) {
							AnalyticsHelper.trackEpisodeAction("Download", podcast, episode, true);
						}
					} else {
						publishProgress(downloadQueue.size(), 100, (int) episode.getKey(), 0);
					}

					// Example: with 3 queued and a total of 3, finishing the first leaves 2 in the
					// queue, so completedCount becomes 1 and the title shows "(2/3)".
					if (downloadQueue.size() == 0) {
						completedCount.set(0);
						totalCount.set(0);
					} else {
						completedCount.addAndGet(1);
					}
				} catch (ImportException e) {
					episodeTitle = episode.getTitle();
					progress = -1;
					publishProgress(downloadQueue.size(), progress, (int) episode.getKey(), -2);
				} catch (SyncException e) {
					episodeTitle = episode.getTitle();
					progress = -1;
					publishProgress(downloadQueue.size(), progress, (int) episode.getKey(), -4);
				} catch (Throwable t) {
					episodeTitle = episode.getTitle();
					this.lastException = t;
					progress = -1;
					publishProgress(downloadQueue.size(), progress, (int) episode.getKey(), -3);
					com.a.a.h.a(t);
				} finally {
					NetworkUtils.releaseWifiLock(wifiLock);
					wifiLock = null;
				}
			}
		}
		// Clearing episode makes getLargeIcon depend only on the queue, so the service is asked to
		// stop only when nothing is queued.
		podcast = null;
		episode = null;
		progress = -1;
		if (!getLargeIcon()) { // Done with all the potential downloads... => release the service
			((PodcastAddictService) service).stopIfIdle();
		}
	}

	/**
	 * Used to cancel multiple downloads.
	 */
	public boolean cancelDownloads(List<Long> episodeIds) {
		Log.d(LOG_TAG, "cancelDownload()");
		if (episodeIds != null) {
			// Example: a queue of 5 with 2 ids removed leaves 3, so totalCount drops by 2. The
			// episode already downloading is not in the queue, so it is stopped only by setting
			// cancelled, which the download loops check.
			int originalSize = downloadQueue.size();
			if (downloadQueue.removeAll(episodeIds)) {
				totalCount.getAndAdd(downloadQueue.size() - originalSize);
			}
			handleProgressUpdate(downloadQueue.size(), progress);
			Episode currentEpisode = episode;
			if (currentEpisode != null && episodeIds.contains(currentEpisode.getKey())) {
				cancelled = true;
			}
		}

		// Returns true in every case, including a null list.
		return true;
	}

	/**
	 * Runs after the worker loop ends; it removes the ongoing notification and shows a toast.
	 */
	protected void handleStopped(Long result) {
		cancelNotification(2000);
		ActivityHelper.showToast(service, "Download Service stopped...");
	}

	/**
	 * performDownload uses the length of this file as its resume position, so a null here means
	 * the download starts at byte 0.
	 */
	private File getPartialFile() {
		Log.d(LOG_TAG, "resumeDownload()");
		// A partial file exists only when a local name has already been stored in
		// episode.getLocalFileName().
		return (episode == null || podcast == null || TextUtils.isEmpty(episode.getLocalFileName())) ? null : StorageHelper.getEpisodeFile(podcast, episode);
	}

	/**
	 * The progress reset happens even when the file is kept.
	 */
	private void resetDownload(boolean deletePartialFile) {
		Log.d(LOG_TAG, "resetDownload(" + deletePartialFile + ")");
		// Delete any technically corrupted file, if considered so
		if (deletePartialFile) {
			FileTools.deleteEpisodeFile(episode, true);
		}

		progress = -1;
	}

	/**
	 * Maps an HTTP status to a message through WebTools and reports it as a failure.
	 */
	private int handleFailureCode(int statusCode, boolean resetDownload) {
		Log.d(LOG_TAG, "handleDownloadFailure(" + statusCode + ", " + resetDownload + ")");
		return handleFailure(WebTools.getErrorMessage(statusCode), resetDownload);
	}

	/**
	 * Always returns -1, which callers store as the result code. The episode is set to
	 * NOT_DOWNLOADED and failureMessage is kept only when the message is non-empty.
	 */
	private int handleFailure(String errorMessage, boolean resetDownload) {
		Log.d(LOG_TAG, "handleDownloadFailure(" + TextHelper.nullToEmpty(errorMessage) + ", " + resetDownload + ")");

		resetDownload(resetDownload);

		if (!TextUtils.isEmpty(errorMessage)) {
			EpisodeHelper.updateDownloadStatusWithResult(Collections.singletonList(episode), DownloadStatus.NOT_DOWNLOADED);
			failureMessage = errorMessage;
		}

		return -1;
	}

	/**
	 * Reads the cached connected flag, so it reflects only the last resumeConnection call.
	 */
	private boolean isNetworkOk() {
		Log.d(LOG_TAG, "isNetworkOk()");
		return connected && !WebTools.isWalledGarden();
	}

	/**
	 * Returns true only on success. The result code is published at the end, except when an
	 * ImportException, SyncException or redirect exception propagates to downloadEpisode, which
	 * then publishes its own code.
	 */
	private boolean performDownload() throws ImportException, SyncException, ClientProtocolException {

		Log.d(LOG_TAG, "download()");

		boolean success = false;
		BufferedOutputStream fileOutputStream = null;
		int result = -1;
		boolean downloadCompleted = false;
		boolean fatalError = false;
		progress = -1;
		downloadSpeed = -1;
		File file = getPartialFile();
		// Example: a 40,000,000-byte partial file gives resumePosition 40,000,000, so the first
		// request asks for the rest.
		long resumePosition = (file == null ? 0 : file.length());
		long fullFileSize = 0;
		int attempt = 0;
		String episodeURL = episode.getDownloadUrl();
		boolean supportDownloadResume = false;
		try {
			String error = null;
			boolean storageOK = true;
			String podcastFolder = StorageHelper.getPodcastFolder();
			// A missing, unwritable or null storage folder raises SyncException after the progress
			// broadcast below; the outer catch rethrows it and downloadEpisode reports code -4.
			if (podcastFolder != null) {
				File storageFolder = new File(podcastFolder);
				if (!storageFolder.exists()) {
					error = "Selected Storage location doesn't exist: " + podcastFolder;
					storageOK = false;
				} else if (!storageFolder.canWrite()) { // READ ONLY?
					error = "Selected Storage location is in Read Only: " + podcastFolder;
					storageOK = false;
				}
			} else { // null or empty path
				error = "Selected Storage location is null or empty...";
				storageOK = false;
			}
			// Broadcasts the already-downloaded share of a resumed file before any network access,
			// when a size from episode.getSize() is known.
			if (resumePosition > 0) {
				if (episode.getSize() > 0) {
					updateDownloadProgress(resumePosition, episode.getSize());
				}
			}
			if (!storageOK) {
				throw new SyncException(error);
			}

			// Each pass is one HTTP attempt; the loop ends on completion, on cancellation or
			// through a break after a failure.
			while (!cancelled && !downloadCompleted) {
				if (isCancelled()) {
					break;
				}
				boolean alreadyDownloaded = false;
				// Refreshes connected, which isNetworkOk depends on.
				resumeConnection();
				if (!isNetworkOk()) {
					waitingForConnection = true;
					publishProgress(downloadQueue.size(), progress);
					// The wait loop sleeps 2 s per tick. On the first tick it sends a requested
					// progress update. connected is refreshed only every 20th tick, about every 40
					// s, and if the network is then back and not a walled garden, the data manager
					// is reloaded and the authorized network updated.
					int counter = 0;
					while (!isNetworkOk()) {
						counter++;
						ThreadHelper.sleep(2000L);
						if (counter == 1) {
							if (progressUpdateRequested && resumePosition > 0 && episode.getSize() > 0) {
								updateDownloadProgress(resumePosition, episode.getSize());
							}
						} else if (counter % 20 == 0) {
							if (resumeConnection()) {
								boolean isWalledGarden = WebTools.isWalledGarden();
								com.a.a.h.a(new Exception("DEBUG - DownloaderTask - Forcing connection check - isConnected: true, isWalledGarden: " + isWalledGarden));
								if (!isWalledGarden) {
									try {
										PodcastAddictApplication.getInstance().loadDataManager();
										PodcastAddictApplication.getInstance().updateAuthorizedNetwork(NetworkUtils.getWifiNetworkId(service));
									} catch (Throwable t) {
										com.a.a.h.a(t);
									}
								}
							}
						}
						if (isCancelled() || cancelled) {
							break;
						}
					}
				}
				waitingForConnection = false;
				byte[] buffer;
				// The read buffer is 8192 bytes when NetworkUtils.isConnected holds and 4096 bytes
				// otherwise; its length also sizes both buffered streams.
				if (NetworkUtils.isConnected(service)) {
					buffer = new byte[8192];
				} else {
					buffer = new byte[4096];
				}
				if (isCancelled()) {
					break;
				}
				HttpDownload httpDownload = null;
				InputStream inputStream = null;
				try {
					supportDownloadResume = false;

					// Example: with resumePosition 1000 the header becomes "Range: bytes=1000-".
					HttpGet httpGet = WebTools.createGetRequest(episodeURL, (CodeLabel) null);
					if (resumePosition > 0) {
						Log.d(LOG_TAG, "Try resuming download: " + resumePosition);
						// Ask the server for the remaining part of the file only
						httpGet.addHeader("Range", "bytes=" + resumePosition + "-");
					}
					httpDownload = WebTools.executeGet(httpGet, PodcastHelper.getCredentials(podcast, true), false, false, false);
					if (httpDownload != null && httpDownload.getResponse() != null) {

						HttpEntity entity = httpDownload.getResponse().getEntity();
						int status = httpDownload.getResponse().getStatusLine().getStatusCode();
						String filePath = WebTools.getRequestPath(httpDownload);
						if (!TextUtils.isEmpty(filePath)) {
							// Logs only; the check has no effect on the flow.
							if (resumePosition > 0 && resumePosition == entity.getContentLength()) {
								Log.d(LOG_TAG, "Epsiode has already been downloaded... Just update the downloaded status");
							}
							// Only a 206 reply counts as resume support; the flag is reset at the
							// start of every attempt.
							if (status == HttpStatus.SC_PARTIAL_CONTENT) { // 206 - if supporting download resume
								supportDownloadResume = true;
							}
							boolean retry = false;
							// A reply without 206 while resuming: 200 or 416 restarts from byte 0
							// and deletes the partial file. Other statuses retry after 2 s. Trace:
							// attempts 0 to 3 retry, attempt 4 resets, and attempt is set back to
							// 0. After a 200 with few attempts, retry stays false and this same
							// reply is streamed as the full file; a 416 retries without a Range
							// header.
							if (!supportDownloadResume) {
								Log.w(LOG_TAG, "Server doesn't support partial download: " + episodeURL + ", responseCode: " + status);
								if (resumePosition > 0) {
									boolean resetDownload;
									if (status == HttpStatus.SC_OK || status == HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE) { // Let's download from scratch
										resetDownload = true;
									} else {
										resetDownload = attempt++ > 3;
									}
									Log.d(LOG_TAG, "Restart download from scratch: " + resetDownload);
									resetDownload(resetDownload);

									if (resetDownload) {
										file = null;
										resumePosition = 0;
										retry = status == HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE || attempt > 3;
										if (attempt > 3) {
											attempt = 0;
										}
									} else {
										retry = true;
										ThreadHelper.sleep(2000L);
									}
								}
							}

							if (!retry) {
								// A 416 reaches here only when no resume position was sent; other
								// statuses go to the failure branch.
								if (supportDownloadResume || status == HttpStatus.SC_OK || status == HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE) {

									inputStream = new BufferedInputStream(entity.getContent(), buffer.length);

									// The full size is fixed once per download. When resuming, the
									// Content-Length covers only the remaining bytes, so the value
									// from episode.getSize() is used and never
									// overwritten.
									if (fullFileSize == 0) {
										// First time here
										boolean updateOriginalFileSize = true;
										// Example: no Content-Length (-1) while the database holds
										// 50 MB keeps the stored size, since it is over 1048576
										// bytes.
										if (resumePosition == 0) { // No resuming => trust the size returned by the server
											fullFileSize = entity.getContentLength();
											Log.d(LOG_TAG, "File size returned by the server: " + fullFileSize);
											if (fullFileSize == -1 && episode.getSize() > 1048576L) {
												updateOriginalFileSize = false;
											}
										} else { // Resuming => use the size stored in the database
											fullFileSize = episode.getSize();
											Log.d(LOG_TAG, "File size stored in the db: " + fullFileSize);
											updateOriginalFileSize = false;
										}
										// updateEpisodeDurationSeconds receives the byte size as
										// its value.
										if (updateOriginalFileSize && fullFileSize > 0) {
											EpisodeHelper.updateEpisodeDurationSeconds(episode, fullFileSize);
										}
									}
									// Example: when resuming at 40,000,000 with a stored size of
									// 100,000,000 and no Content-Length, 60,000,000 bytes are
									// expected.
									long remainingDataToDownload = entity.getContentLength();
									Log.d(LOG_TAG, "Remaining data to download: " + remainingDataToDownload);
									if (remainingDataToDownload == -1 && fullFileSize > 0) {
										remainingDataToDownload = fullFileSize - resumePosition;
									}
									// Zero or negative remaining data, other than -1, means
									// nothing is left, so the episode is marked downloaded without
									// reading the body.
									if (remainingDataToDownload <= 0 && remainingDataToDownload != -1) { // Download already completed...
										success = true;
										result = 0;
										postDownloadProcess(podcast, episode);
										downloadCompleted = true;
										break;
									}

									// Lack of space is fatal: ImportException passes through the
									// outer catch and downloadEpisode maps it to code -2.
									if (!StorageHelper.hasEnoughSpace(remainingDataToDownload, true)) {
										String errorDownload = "Failed to download : " + episode.getTitle() + ". Not enough space available...";
										Log.e(LOG_TAG, errorDownload);
										fatalError = true;
										throw new ImportException(errorDownload);
									}

									publishProgress(downloadQueue.size(), progress);

									if (file == null) {
										String fileName = episode.getLocalFileName();
										if (TextUtils.isEmpty(fileName)) {
											// File name order: the value from episode.getLocalFileName(),
											// then the last segment of the request path, then the
											// episode URL's last segment if the path segment has
											// no extension. The result gets "_" plus the episode
											// key appended.
											fileName = Uri.decode(MiscUtils.getLastPathSegment(filePath));
											// Try to retrieve the file with extension from the episode url if needed
											if (TextUtils.isEmpty(FileTools.getFileExtension(fileName))) {
												String fileWithExtension = Uri.decode(MiscUtils.getLastPathSegment(episodeURL));
												if (!TextUtils.isEmpty(fileWithExtension)) {
													fileName = fileWithExtension;
												}
											}
											fileName = FileTools.buildSafeFileName(fileName, "_" + episode.getKey());
										}
										if (!TextUtils.isEmpty(fileName)) {
											// The chosen name is stored before
											// StorageHelper.getEpisodeFile resolves the file, so
											// that file uses the name.
											EpisodeHelper.setEpisodeNotes(episode, fileName);
										} else {
											com.a.a.h.a(new Exception("Downloading file with localName: " + TextHelper.nullToEmpty(fileName)));
										}
										file = StorageHelper.getEpisodeFile(podcast, episode);
										if (file == null) {
											throw new FileNotFoundException("Failed to retrieve a valid file during episode download");
										}
										Log.d(LOG_TAG, "File exists: " + file.exists() + ", file current size/full size: " + file.length() + "/" + fullFileSize);
										// A file whose length already equals the full size skips
										// streaming; any other existing file is overwritten from
										// the start.
										if (file.exists() && file.length() == fullFileSize) {
											alreadyDownloaded = true;
										} else { // We allow file truncate if it differs from the real download
											fileOutputStream = new BufferedOutputStream(new FileOutputStream(file, false), buffer.length);
										}
									} else {
										// A known partial file is appended to, continuing from
										// resumePosition.
										fileOutputStream = new BufferedOutputStream(new FileOutputStream(file, file.exists()), buffer.length);
									}

									// A gzip reply is exempt from the short-download check below.
									boolean isGZipEnabled = false;
									if (!alreadyDownloaded) {

										Header header = httpDownload.getResponse().getFirstHeader("Content-Encoding");
										if (header != null && header.getValue().equalsIgnoreCase("gzip")) {
											isGZipEnabled = true;
										}

										int counter = 0;
										long streamedBytes = 0;
										long streamingStartTime = System.currentTimeMillis();
										BufferedOutputStream threadSafeOutputStream = fileOutputStream;
										Log.d(LOG_TAG, "Displayed File size: " + fullFileSize);
										long displayedFullFileSize = fullFileSize;
										if (fullFileSize == -1 && episode.getSize() > 0) {
											displayedFullFileSize = episode.getSize();
										}
										// The loop stops on end of stream, on a user or task
										// cancel, or when connected is set false by a
										// resumeConnection call made elsewhere.
										while (!cancelled && !isCancelled() && connected) {
											int bufferLength = inputStream.read(buffer);
											if (bufferLength > -1) {
												threadSafeOutputStream.write(buffer, 0, bufferLength);
												resumePosition += bufferLength;
												if (displayedFullFileSize <= 0) { // NO FILE SIZE AVAILABLE
													// Example: 5,500,000 bytes is 5 MB, stored as
													// progress -5.
													long progressInMB = resumePosition / (1024 * 1024);
													if (progressInMB != progress) {
														progress = -1 * (int) progressInMB;
														publishProgress(downloadQueue.size(), progress);
													}
												} else if (progress < 100) {
													// Example: 30,000,000 of 120,000,000 bytes gives 25.
													int newProgress = (int) (100.0 * resumePosition / displayedFullFileSize);
													int oldProgress = progress;
													progress = newProgress;
													if (newProgress != oldProgress) {
														publishProgress(downloadQueue.size(), progress);
													}
												}
												streamedBytes += bufferLength;
												counter++;
												long currentTime = System.currentTimeMillis();
												long delay = (currentTime - streamingStartTime);
												// Speed is measured every 100 reads once more than 1
												// s has passed, or at once on request. Example:
												// 2,000,000 bytes in 1,250 ms gives 1,600,000 bytes
												// per second.
												if (counter >= 100 && delay > 1000l || progressUpdateRequested) {
													downloadSpeed = (int) ((1000.0 / delay) * streamedBytes);
													counter = 0;
													streamedBytes = 0;
													streamingStartTime = System.currentTimeMillis();
													publishProgress(downloadQueue.size(), progress);
													updateDownloadProgress(resumePosition, displayedFullFileSize);
													progressUpdateRequested = false;
												}
											} else {
												break;
											}
										}
									} else {
										Log.d(LOG_TAG, "Episode file already exist. Skip the download");
									}

									// A dropped connection with bytes still missing raises
									// IOException. The generic IOException branch then retries,
									// without counting attempts when the server supports resume.
									if (!connected && !alreadyDownloaded && resumePosition < fullFileSize) {
										throw new IOException();
									}
									// A short body from a server that supports resume loops again:
									// the stream is closed in the finally block, and the next
									// request ranges from the new resumePosition and appends.
									if (!cancelled && !isCancelled() && !alreadyDownloaded && !isGZipEnabled && resumePosition < fullFileSize) {
										Log.d(LOG_TAG, "Download Failed...");
										com.a.a.h.a(new Exception("Download Failed => incomplete (" + resumePosition + "/" + fullFileSize + "/supportDownloadResume: " + supportDownloadResume + ") : " + podcast.getFeedUrl() + " => episode: " + episodeURL));
										if (!supportDownloadResume) {
											Log.e("Download()", "Server Error: incomplete download: " + episodeURL);
											success = false;
											result = -1;
										} else {
											// Try again, resuming from the current position
											continue;
										}
									} else {
										Log.d(LOG_TAG, "Download finished in success");
										success = true;
										result = 0;
									}
									// Skipped after a user cancel, so a cancelled episode is not
									// marked downloaded.
									if (!cancelled) {
										postDownloadProcess(podcast, episode);
									}
									downloadCompleted = true;
								} else {
									boolean failed = true;
									// A 404, or a 406 from feeds whose feed URL matches the string
									// below, may mean the episode URL changed. If the refreshed
									// episode has a different URL, the loop retries with it
									// instead of failing.
									if (status == HttpStatus.SC_NOT_FOUND || (status == HttpStatus.SC_NOT_ACCEPTABLE && podcast.getFeedUrl().contains("smodcast"))) {
										// Check whether the feed now provides another url for this episode
										Episode updatedEpisode = RSSFeedTool.refreshEpisode(service, podcast, episode, false);
										// The loop retries with the refreshed episode and its new
										// URL; if the URL is unchanged, the status becomes a
										// failure.
										if (updatedEpisode != null && !episodeURL.equals(updatedEpisode.getDownloadUrl())) {
											Log.i(LOG_TAG, "The episode url has been fixed since the initial RSS feed update. New url: " + updatedEpisode.getDownloadUrl());
											episode = updatedEpisode;
											episodeURL = updatedEpisode.getDownloadUrl();
											failed = false;
										}
									}
									if (failed) {
										// Any other status fails at once and deletes the partial
										// file.
										result = handleFailureCode(status, true);
										break;
									}
								}
							}
						} else {
							result = handleFailure(service.getString(R.string.downloadFailureEmptyUrl), true);
							break;
						}
					} else {
						// A missing response retries after 2 s; the fifth miss in a row fails,
						// since attempt++ > 3 first holds at 4.
						if (attempt++ > 3) {
							result = handleFailure(service.getString(R.string.downloadFailureInvalidServerResponse), true);
							break;
						}
						ThreadHelper.sleep(2000L);
					}
				} catch (MalformedURLException me) {
					// Leaves result at -1 with no failure message.
					me.printStackTrace();
					break;
				} catch (ClientProtocolException e) {
					// Redirect exceptions leave performDownload; downloadEpisode's Throwable
					// handler reports them as code -3.
					if (HttpRedirectUtils.isRedirectException(e)) {
						throw e; // Forwarding the exception
					}
					if (attempt++ > 3) {
						result = handleFailure(service.getString(R.string.downloadFailureServerException, MiscUtils.getErrorMessage(e)), true);
						break;
					}
					ThreadHelper.sleep(2000L);
				} catch (IOException e) {
					Log.w(LOG_TAG, e.getClass().getSimpleName() + " while downloading: " + episodeURL);
					if (e instanceof FileNotFoundException) {
						fatalError = true;
						String message = PodcastAddictApplication.getInstance().isExternalStorageUsed() ? service.getString(R.string.checkSDCardDStorageFolder) : service.getString(R.string.checkDeviceMemoryAvailability);
						result = handleFailure(message, true);
						break;
					} else if (e instanceof SocketTimeoutException) {
						ThreadHelper.sleep(2000L);
					} else {
						if (!supportDownloadResume) {
							if (attempt++ > 3) {
								String exceptionMessage = MiscUtils.getErrorMessage(e);
								result = handleFailure(service.getString(R.string.downloadFailureServerException, exceptionMessage), true);
								break;
							}
						} else {
							// With resume support, attempts are not counted and the counter
							// restarts, so the next request resumes from the bytes written so far.
							attempt = 0;
						}
						ThreadHelper.sleep(2000L);
					}
				} finally {
					if (httpDownload != null) {
						httpDownload.release();
					}
					if (fileOutputStream != null) {
						IoUtils.closeStream(fileOutputStream, true);
					}
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							if (!alreadyDownloaded && !fatalError) {
								// A close failure is rethrown unless the file was already complete
								// or a fatal error occurred; the outer catch turns it into a
								// failure result.
								throw e; // just to trigger the graceful failure
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Import and sync exceptions keep their type so downloadEpisode can map them to -2 and
			// -4. Non-redirect ClientProtocolExceptions leave result unchanged.
			if (e instanceof ImportException) {
				throw (ImportException) e;
			} else if (e instanceof SyncException) {
				throw (SyncException) e;
			} else {
				if (e instanceof ClientProtocolException) {
					if (HttpRedirectUtils.isRedirectException((ClientProtocolException) e)) {
						throw (ClientProtocolException) e; // Forwarding the exception
					}
				} else {
					result = handleFailure(service.getString(R.string.downloadFailureServerException, MiscUtils.getErrorMessage(e)), true);
				}
			}
		}

		// A cancelled task publishes no completion. A user cancel deletes the episode file and
		// reports -10.
		if (isCancelled()) {
			Log.d(LOG_TAG, "Download task has been canceled");
		} else {
			if (cancelled) {
				cancelled = false;
				progress = -1;
				FileTools.deleteEpisodeFile(episode, false);
				result = -10;
			}
			episodeTitle = episode.getTitle();
			lastException = null;
			publishProgress(downloadQueue.size(), progress, (int) episode.getKey(), result);
		}

		return success;
	}

	/**
	 * Scales the fraction to degrees, 0 to 360; for example, 25% becomes 90. Values above 360 are
	 * reported, and the broadcast carries downloadSpeed as well.
	 */
	private void updateDownloadProgress(long downloadedAmount, long displayedFullFileSize) {
		double progressPercentage = 100.0 * downloadedAmount / displayedFullFileSize;
		if (progressPercentage != -1) {
			progressPercentage *= 3.6;
		}
		if (progressPercentage > 360) {
			com.a.a.h.a(new Exception("Wrong download progress size. DownloadedBytes:" + downloadedAmount + ", displayedFullFileSize: " + displayedFullFileSize));
		}
		EventBroadcaster.downloadProgress(service, episode.getKey(), (int) progressPercentage, downloadSpeed);
		progressUpdateRequested = false;
	}

	/**
	 * Marks the episode DOWNLOADED with the current time. It adds the episode to the playlist when
	 * the podcast's mode is DOWNLOADED_EPISODES_ONLY and the episode is streamable. It then
	 * updates metadata from the file path and reads the ID3 duration when the duration is empty or
	 * "--:--".
	 */
	private void postDownloadProcess(Podcast podcastInfo, Episode episodeInfo) {
		Log.d(LOG_TAG, "postDownloadProcess()");
		if (episodeInfo != null && podcastInfo != null) {

			// Download status update
			episodeInfo.setDownloadStatus(DownloadStatus.DOWNLOADED);
			PodcastAddictApplication.getInstance().getDatabase().updateEpisodeDownloadStatus(episodeInfo.getKey(), DownloadStatus.DOWNLOADED, new Date().getTime());

			// Automatic playlist adding
			if (!cancelled && AppPreferences.isPlaylistEnabled()) {
				AutoDownloadMode autoDownloadMode = AppPreferences.getAutomaticPlaylist(podcastInfo.getKey());
				if (autoDownloadMode == AutoDownloadMode.DOWNLOADED_EPISODES_ONLY) {
					if (ActivityHelper.isStreamable(episodeInfo)) {
						PlaylistManager.getInstance().addEpisodes(Collections.singletonMap(EpisodeHelper.getPlaylistType(episodeInfo), Collections.singletonList(episodeInfo.getKey())));
					}
				}
			}

			// Set local file path for episodeInfo
			File file = StorageHelper.getEpisodeFile(podcastInfo, episodeInfo);
			if (file != null) {
				String path = file.getPath();
				if (!TextUtils.isEmpty(path)) {
					EpisodeHelper.updateEpisodeMetadata(episodeInfo, path);

					// Update duration if it is still missing
					String duration = episodeInfo.getDurationText();
					if (TextUtils.isEmpty(duration) || "--:--".equals(duration)) {
						EpisodeHelper.updateDurationFromId3(episodeInfo, path);
					}
				}
			}
		}
	}

	@Override
	protected Intent createIntent() {
		// Built once and reused; handleProgressUpdate sets it back to null after a success or an
		// emptied queue, so the next call rebuilds it.
		if (completedIntent == null) {
			completedIntent = ActivityHelper.createDownloadManagerIntent(service, true);
		}
		return completedIntent;
	}

	@Override
	protected Intent createContentIntent() {
		Log.d(LOG_TAG, "createCompletedIntent()");
		// The extra asks NewDownloadsActivity to reset the counter that handleProgressUpdate
		// increments on each success.
		Intent completedNotificationIntent = new Intent(service, NewDownloadsActivity.class);
		completedNotificationIntent.putExtra("resetNewDownloadsCounter", true);
		return completedNotificationIntent;
	}

	@Override
	protected CharSequence getTicker() {
		String text = "Download of ";
		try {
			// Keeps the fixed English prefix if the string lookup throws.
			text = service.getString(R.string.downloadOf) + " ";
		} catch (Exception e) {
			// do nothing
		}
		if (episode != null) {
			text += episode.getTitle();
		}
		return text;
	}

	/**
	 * True while ids are queued or an episode is in progress; downloadEpisode calls stopIfIdle
	 * only when this is false.
	 */
	public boolean getLargeIcon() {
		Log.d(LOG_TAG, "isDownloading()");
		return (downloadQueue.size() > 0 || episode != null);
	}

	@Override
	protected void onCancelled() {
		Log.d(LOG_TAG, "onCancelled()");
		cancelNotification(2000);
		super.onCancelled();
	}

	public boolean resumeConnection() {
		Log.d(LOG_TAG, "resumeConnection()");
		final boolean isInternetAllowed = NetworkUtils.isNetworkAllowed(service, 2);
		// Stores the permission check in connected, which isNetworkOk and the streaming loop read.
		connected = isInternetAllowed;
		return isInternetAllowed;
	}

	@Override
	protected boolean shouldNotify() {
		Log.d(LOG_TAG, "showCompletedNotification()");
		return !AppPreferences.isHideDownloadCompletedNotification();
	}

	@Override
	protected PendingIntent createDeleteIntent() {
		Log.d(LOG_TAG, "getDeleteIntent()");
		//We want the Broadcast intent
		Intent notificationIntent = new Intent(service, NotificationBroadcastReceiver.class);
		notificationIntent.setAction("com.bambuna.podcastaddict.receiver.NotificationBroadcastReceiver.downloadNotificationCancelled");
		// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for the same broadcast.
		return PendingIntent.getBroadcast(service, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	@Override
	protected void customizeBuilder(NotificationCompat.Builder builder, Episode episodeInfo) {
		if (builder != null && episodeInfo != null) {
			Intent intentNotification = new Intent(service, PodcastAddictPlayerReceiver.class);
			intentNotification.setAction("com.bambuna.podcastaddict.service.player.toggle");
			intentNotification.putExtra("episodeId", episodeInfo.getKey());
			intentNotification.putExtra("autoPlay", true);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent whose extras are
			// replaced, so the play action targets the latest episode passed here.
			PendingIntent intentFullScreen = PendingIntent.getBroadcast(service, 0, intentNotification, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.addAction(R.drawable.play_light, ((PodcastAddictService) service).getString(R.string.playEpisode), intentFullScreen);
		}
	}

	/**
	 * Read by the network-wait and streaming loops, which then broadcast progress right away.
	 */
	public void requestProgressUpdate() {
		progressUpdateRequested = true;
	}

	@Override
	public void stop() {
		super.stop();
		// Releases a lock still held by an interrupted download; downloadEpisode's finally block
		// may also release it.
		NetworkUtils.releaseWifiLock(wifiLock);
		wifiLock = null;
	}
}
