/*
 * Shows the list of subscribed podcasts through a retained list fragment acting as controller.
 * onCreate sets the layout and title, attaches the fragment, restores retained state and triggers
 * onUpdate. The menu resets all podcasts or starts an OPML export behind a confirmation. Leaving
 * through back or home first passes the podcasts checked in the fragment to
 * PodcastHelper.exportPodcasts. The remaining inherited hooks are empty.
 */
package com.velbero.podcast.addict.v2.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.task.ExportPodcastsTask;
import com.velbero.podcast.addict.v2.fragments.ListDataListener;
import com.velbero.podcast.addict.v2.fragments.RegisteredPodcastListFragment;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;

import java.util.Collections;
import java.util.List;

public class RegisteredPodcastActivity extends AbstractWorkerActivity implements ActivityCallbacks {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.registered_podcast_list);
		setTitle(R.string.registration_title);
		
		initPlayerController();
		
		restoreRetainedState();
		
		onUpdate();
	}
	
	/**
	 * Setup fragment required to manage the activity
	 */
	@Override
	protected void initPlayerController() {
		super.initPlayerController();
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.podcast_list_fragment);
		// The layout must contain podcast_list_fragment, otherwise this throws. Retaining it keeps
		// the list across configuration changes.
		fragment.setRetainInstance(true);
		setPlayerController((ListDataListener) fragment);
	}

	@Override
	public boolean isPlayerShown() {
		return false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.registered_podcast_option_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {  
			case R.id.resetEveryPodcasts:
				ActivityHelper.confirmResetPodcasts(this);
				break;
			case R.id.opmlExport:
				// The export runs only after showConfirmDialog confirms it, with a single -1 id as
				// its argument list.
				showConfirmDialog(new ExportPodcastsTask(), Collections.singletonList(-1L), null, null, false);
				break;
			default:
				super.onOptionsItemSelected(item);
				break;	
		}
		// Every item reports as handled, including ones passed to super.
		return true;
	}

	@Override
	public void refreshList() {
		
	}
	
	@Override
	protected void hideDialogs(int paramInt) {
		
	}

	@Override
	protected void updateUi() {
		
	}

	@Override
	public void initPlayerBar() {
		
	}

	@Override
	protected void updateAll(long episodeId) {
		
	}
	
	@Override
	protected void refreshViews() {
		
	}

	@Override
	public void refreshData() {
		
	}

	@Override
	public Cursor getEpisodeCursor() {
		
		Cursor cursor = dataManager.querySubscribedPodcastIds();
		if (controller != null) {
			// The fragment's thread priority is tuned from the number of subscribed podcasts in
			// the cursor.
			controller.setCurrentThreadPriority(cursor.getCount());
		}
		return cursor;
	}


	@Override
	public void onRefresh() {
		// Only stops the fragment's refresh indicator; no data is reloaded.
		if (controller instanceof RegisteredPodcastListFragment) {
			((RegisteredPodcastListFragment) controller).setRefreshing(false);
		}
	}

	private void exportSelectedPodcasts() {
		// The cast relies on initPlayerController having set this fragment as the controller.
		RegisteredPodcastListFragment fragment = (RegisteredPodcastListFragment) this.controller;
		List selectedPodcasts = fragment.getCheckedPodcasts();
		PodcastHelper.exportPodcasts(this, selectedPodcasts, true);
	}

	/**
	 *  Override of Activity method
	 */
	@Override
	public
	void onBackPressed() {
		// The checked podcasts are handed off before super closes the activity, the same as on the
		// home item path.
		exportSelectedPodcasts();
		super.onBackPressed();
	}
	
	@Override
	public void handleHomeItem(MenuItem paramMenuItem) {
		exportSelectedPodcasts();
		super.handleHomeItem(paramMenuItem);
	}
}
