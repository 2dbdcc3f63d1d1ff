/*
 * Lists downloaded episodes, newest download first, with no row limit, using the shared
 * downloaded-where clause from the database class. Opening it with the resetNewDownloadsCounter
 * extra set to true clears the new-downloads counter. Mark-all counts the matching episodes
 * through the data manager and, if there are any, asks for confirmation before running a task over
 * the same clause. The sort and download-unread menu items are hidden.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.task.MarkPodcastEpisodesReadTask;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;

public class NewDownloadsActivity extends AbstractEpisodeListActivity {
	private static final String downloadedWhereClause = PodcastDatabase.DOWNLOADED_WHERE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// A missing extra reads as false, which leaves the counter alone.
			boolean resetCounter = extras.getBoolean("resetNewDownloadsCounter");
			if (resetCounter) {
				AppPreferences.setNewDownloadsCounter(0);
			}
		}
	}

	@Override
	protected boolean isFilterEnabled() {
		return AppPreferences.isHideSeenEpisodes();
	}

	@Override
	protected String getBaseSelection() {
		return downloadedWhereClause;
	}

	@Override
	protected String getSortOrder() {
		return "downloaded_date desc";
	}

	@Override
	protected int getMaxItems() {
		return -1;
	}

	@Override
	protected void setAllSelected(final boolean markAllRead) {
		// The count comes from the data manager, not from the loaded list; more than one picks
		// plural confirmation text, and zero shows a toast instead of a dialog.
		long numberOfEpisodes = dataManager.countDownloadedUnseenSubscribed(markAllRead);
		boolean isPlural = false;
		if (numberOfEpisodes > 1) {
			isPlural = true;
		}
		if (numberOfEpisodes > 0) {
			final MarkPodcastEpisodesReadTask readTask = new MarkPodcastEpisodesReadTask(downloadedWhereClause, markAllRead);
			showConfirmDialog(readTask, null, (markAllRead ? getString(R.string.markAllRead) + "..." : getString(R.string.markAllUnRead) + "..."), (markAllRead ? getString(R.string.confirmEpisodesRead) : getString(R.string.confirmEpisodesUnRead)), isPlural);
		} else {
			ActivityHelper.showToast(this, (markAllRead ? getString(R.string.noEpisodeMarkedRead) : getString(R.string.noEpisodeMarkedUnRead)));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.findItem(R.id.downloadUnread).setVisible(false);
		MenuItem menuItem = menu.findItem(R.id.sort);
		menuItem.setVisible(false);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		ActivityHelper.updateDisplayModeMenu(this, menu, AppPreferences.getEpisodeDisplayMode());
		return true;
	}
}
