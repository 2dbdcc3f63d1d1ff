/*
 * Lists episodes whose new_status is 1, newest publication first, with no limit. Pressing back,
 * using the home item when it does not open the sliding menu, or closing the left drawer starts a
 * SettingsResetTask fragment with BackBehavior.BACK_BUTTON, BackBehavior.MENU_ITEM or null as its
 * callback. Mark-all counts through the data manager and, after confirmation, runs a task over the
 * same new_status clause.
 */
package com.velbero.podcast.addict.v2.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.velbero.podcast.addict.v2.BackBehavior;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.TaskCallback;
import com.velbero.podcast.addict.v2.activity.task.MarkPodcastEpisodesReadTask;
import com.velbero.podcast.addict.v2.activity.task.SettingsResetTask;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;

public class NewEpisodesActivity extends AbstractEpisodeListActivity {

	@Override
	protected void onLeftDrawerClosed() {
		super.onLeftDrawerClosed();
		// Closing the drawer starts the reset task with no callback.
		startResetTask(null);
	}

	@Override
	protected boolean isFilterEnabled() {
		return AppPreferences.isHideSeenEpisodes();
	}

	@Override
	protected String getBaseSelection() {
		return "new_status = 1 ";
	}

	@Override
	protected String getSortOrder() {
		return "publication_date desc";
	}

	@Override
	protected int getMaxItems() {
		return -1;
	}

	private void startResetTask(TaskCallback callback) {
		final SettingsResetTask resetTask = new SettingsResetTask(callback);
		ActivityHelper.replaceFragment(
				this,
				resetTask,
				null);
	}

	@Override
	public void onBackPressed() {
		// The superclass back handling is not called here; the reset task receives BACK_BUTTON as
		// its callback instead.
		startResetTask(BackBehavior.BACK_BUTTON);
	}

	@Override
	public void handleHomeItem(MenuItem selectedMenuItem) {
		// When the home button opens the sliding menu, the superclass handles it; otherwise it
		// starts the reset task like back does, but with MENU_ITEM.
		if (!AppPreferences.isActionBarHomeButtonOpensSlidingMenu()) {
			startResetTask(BackBehavior.MENU_ITEM);
		} else {
			super.handleHomeItem(selectedMenuItem);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuItem menuItem = menu.findItem(R.id.sort);
		menuItem.setVisible(false);
		return true;
	}

	@Override
	protected void setAllSelected(final boolean markAllRead) {
		// The count comes from the data manager for the chosen direction; zero shows a toast, and
		// more than one picks plural confirmation text.
		long numberOfEpisodes = dataManager.countEpisodesNewAndSeen(markAllRead);
		boolean isPlural = false;
		if (numberOfEpisodes > 1) {
			isPlural = true;
		}
		if (numberOfEpisodes > 0) {
			final MarkPodcastEpisodesReadTask readTask = new MarkPodcastEpisodesReadTask("new_status = 1 ", markAllRead);
			showConfirmDialog(readTask, null, (markAllRead ? getString(R.string.markAllRead) + "..." : getString(R.string.markAllUnRead) + "..."), (markAllRead ? getString(R.string.confirmEpisodesRead) : getString(R.string.confirmEpisodesUnRead)), isPlural);
		} else {
			ActivityHelper.showToast(this, (markAllRead ? getString(R.string.noEpisodeMarkedRead) : getString(R.string.noEpisodeMarkedUnRead)));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// A fixed key and value are put into the bundle before the superclass saves its own state.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onListCleared() {
		// Clearing the list triggers a reload through onUpdate.
		onUpdate();
	}
}
