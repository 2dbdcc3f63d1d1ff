/*
 * Shows the trash list with a label for the total trash size. On creation it binds the list
 * fragment as the player controller and calls CleanupHelper.emptyTrash before the size is first
 * read. Menu actions and configuration changes go through onUpdate, which refreshes the base view
 * and then recomputes the size. The list rows come from the data manager's trash query. Most
 * message hooks inherited from the worker base class are empty here.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import com.velbero.podcast.addict.v2.Destination;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.fragments.ListDataListener;
import com.velbero.podcast.addict.v2.fragments.TrashListFragment;
import com.velbero.podcast.addict.v2.helpers.CleanupHelper;
import com.velbero.podcast.addict.v2.util.MiscUtils;

import java.util.ArrayList;
import java.util.List;

/*
 * Activity to display the content of the Trash
 */
public class TrashActivity extends AbstractWorkerActivity {

	/**
	 * Built on the first getIntentFilters call and reused after that.
	 */
	private List intentFilters = null;
	private TextView sizeView = null;

	private final BroadcastReceiver deletionReceiver = new TrashDeletionReceiver(this);

	@Override
	protected List getIntentFilters() {
		if (intentFilters == null) {
			intentFilters = new ArrayList();
			// Registers a single action, the episode-deletion broadcast.
			intentFilters.add(new IntentFilter("com.bambuna.podcastaddict.service.PodcastAddictService.EPISODE_DELETION_INTENT"));
		}
		return intentFilters;
	}

	@Override
	protected BroadcastReceiver getReceiver() {
		return deletionReceiver;
	}

	/*
	 * Method called on activity creation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trash_list);
		// Must run before updateTrashSize, because it assigns sizeView, which updateTrashSize
		// writes to.
		initPlayerController();

		restoreRetainedState();

		// Runs before the size is read, so the first label reflects the trash after emptyTrash.
		CleanupHelper.emptyTrash(this, false);

		updateTrashSize();
	}

	@Override
	protected void initPlayerController() {
		super.initPlayerController();
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.trash_list_fragment);
		// A retained fragment survives configuration changes together with its checked selection.
		fragment.setRetainInstance(true);
		// The menu handlers later cast controller to TrashListFragment, so this fragment must be
		// one.
		setPlayerController((ListDataListener) fragment);
		sizeView = (TextView) findViewById(R.id.size);
	}

	/*
	 * Method call by android system when configuration changed.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		onUpdate();
	}

	/*
	 * Display the option menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.trash_option_menu, menu);
		return true;
	}

	/*
	 * Handle an option menu selection
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		switch (item.getItemId()) {
			case R.id.refresh:
				// Refresh re-runs emptyTrash, drops the checked selection, and then reloads both
				// the list and the size.
				CleanupHelper.emptyTrash(this, false);
				((TrashListFragment) controller).clearSelection();
				onUpdate();
				break;

			case R.id.deleteEpisodes:
				List episodes = ((TrashListFragment) controller).getCheckedEpisodes();
				// With nothing checked, both of these actions do nothing.
				if (!episodes.isEmpty()) {
					CleanupHelper.deleteEvictedEpisodes(this, episodes, true);
				}
				break;

			case R.id.restoreEpisodes:
				episodes = ((TrashListFragment) controller).getCheckedEpisodes();
				if (!episodes.isEmpty()) {
					CleanupHelper.moveEpisodesToTrash(this, episodes);
					((TrashListFragment) controller).clearSelection();
					onUpdate();
				}
				break;

			default:
				super.onOptionsItemSelected(item);
				break;
		}
		// Returns true for every item, including items passed on to super.
		return true;
	}

	@Override
	public Cursor getEpisodeCursor() {
		Cursor cursor = dataManager.queryTrashItems();
		if (controller != null) {
			// The row count is handed to the controller to set the loading thread's priority.
			controller.setCurrentThreadPriority(cursor.getCount());
		}
		return cursor;
	}

	@Override
	public void onUpdate() {
		super.onUpdate();
		updateTrashSize();
	}

	private void updateTrashSize() {
		long size = dataManager.getTrashSize();
		String value;
		// A size of zero or less shows the empty-trash text on green. A positive byte count goes
		// through MiscUtils.formatFileSize into the trashSize string on orange.
		if (size <= 0) {
			value = getString(R.string.emptyTrash);
			sizeView.setBackgroundColor(getResources().getColor(R.color.green_light));
		} else {
			value = getString(R.string.trashSize, MiscUtils.formatFileSize(size));
			sizeView.setBackgroundColor(getResources().getColor(R.color.orange_logo));
		}
		sizeView.setText(value);
	}

	/**
	 * The message-driven hooks of the base activity have no work to do on this screen.
	 */
	@Override
	protected void updateUi() {
	}

	@Override
	protected void hideDialogs(int msgId) {
	}

	@Override
	protected void updateAll(long l) {
	}

	@Override
	protected void refreshViews() {
	}

	@Override
	public void refreshData() {
	}

	@Override
	public Destination getCurrentCallback() {
		// Identifies this screen to the base class as the TRASH destination.
		return Destination.TRASH;
	}

	@Override
	public void initPlayerBar() {
	}

	@Override
	public boolean isPlayerShown() {
		return true;
	}
}
