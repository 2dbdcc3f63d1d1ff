package com.velbero.podcast.addict.v2.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.velbero.podcast.addict.v2.DownloadStatus;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;

import java.util.List;

/**
 * The download queue: episodes waiting for or being downloaded, oldest request first. The menu
 * cancels every download, or sends them to the service again (retry) after confirmation; the
 * action mode cancels the selected ones.
 */
public class DownloadManagerActivity extends AbstractEpisodeListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.downloadManager);
	}

	/**
	 * Ids of the episodes in the download queue.
	 */
	List getSelection() {
		return dataManager.getEpisodeIdsByDownloadStatus(DownloadStatus.DOWNLOAD_IN_PROGRESS);
	}

	/**
	 * Sends the episodes to the service for download again. Those it is still downloading or has
	 * queued are skipped there; the others (left queued by a failure that emptied the queue) start.
	 */
	void applySelection(List episodeIds) {
		if ((episodeIds != null) && !episodeIds.isEmpty()) {
			downloadEpisodes2(episodeIds);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, R.id.cancelDownload, Menu.NONE, R.string.cancelDownloads);
		menu.add(Menu.NONE, R.id.retryDownloads, Menu.NONE, R.string.retryDownloads);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Everything listed is being downloaded already.
		menu.findItem(R.id.downloadUnread).setVisible(false);
		menu.findItem(R.id.cancelDownload).setVisible(episodeCount > 0);
		menu.findItem(R.id.retryDownloads).setVisible(episodeCount > 0);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.cancelDownload) {
			ActivityHelper.confirmCancelDownloads(this, getEpisodes());
			return true;
		}
		if (item.getItemId() == R.id.retryDownloads) {
			int count = getSelection().size();
			if (count > 0) {
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.retryDownloads) + "...")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setMessage(getResources().getQuantityString(R.plurals.downloadRetryConfirmation, count, count))
						.setPositiveButton(getString(R.string.yes), new DownloadManagerRetryListener(this))
						.setNegativeButton(getString(R.string.no), new DownloadManagerDismissListener(this))
						.create().show();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected boolean isFilterEnabled() {
		// Queued episodes are listed even when already read.
		return false;
	}

	@Override
	protected String getBaseSelection() {
		return PodcastDatabase.DOWNLOAD_IN_PROGRESS_WHERE;
	}

	@Override
	protected String getSortOrder() {
		return "downloaded_date asc";
	}

	@Override
	protected int getMaxItems() {
		return -1;
	}

}
