/*
 * Lists subscribed podcasts in the context of one tag, chosen by the "tagId" extra. onCreate
 * resolves the tag, titles the screen with its name, attaches the retained list fragment as the
 * controller, restores retained state and triggers onUpdate. The fragment obtains its rows through
 * getEpisodeCursor and can ask getTagId which tag it serves. Leaving through back or home first
 * runs refreshTagFragment, then the normal navigation. Most other inherited hooks are empty here.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.fragments.ListDataListener;
import com.velbero.podcast.addict.v2.fragments.PodcastsByTagListFragment;
import com.velbero.podcast.addict.v2.helpers.EventBroadcaster;
import com.velbero.podcast.addict.v2.model.Tag;
import com.velbero.podcast.addict.v2.util.TextHelper;

public class PodcastsByTagActivity extends AbstractWorkerActivity implements ActivityCallbacks {
	
	private Tag podcastTag = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// -1 marks "no tag"; it stays -1 when the intent or its extras are missing.
		long tagId = -1;
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				tagId = extras.getLong("tagId", -1);
			}
		}
		
		if (tagId == -1) {
			// finish() does not end onCreate, so the lookup below still runs with -1, and the
			// title shows "<null>" if no tag is found.
			finish();
		}
		
		podcastTag = app.getTag(tagId);
		
		setContentView(R.layout.podcasts_by_tag_list);
		setActivityTitle((podcastTag == null) ? "<null>" : TextHelper.nullToEmpty(podcastTag.getName()));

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
		// The layout must contain podcast_list_fragment, otherwise this throws. Retaining the
		// instance keeps the fragment across configuration changes.
		fragment.setRetainInstance(true);
		setPlayerController((ListDataListener) fragment);
	}

	@Override
	public boolean isPlayerShown() {
		return false;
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
			// The fragment's thread priority is tuned from the number of rows the cursor holds.
			controller.setCurrentThreadPriority(cursor.getCount());
		}
		return cursor;
	}


	@Override
	public void onRefresh() {
		// Only stops the fragment's refresh indicator; no data is reloaded here.
		if (controller instanceof PodcastsByTagListFragment) {
			((PodcastsByTagListFragment) controller).setRefreshing(false);
		}
	}
	
	/**
	 * Save the podcasts' tag changes, refresh the Tag fragment and broadcast a tag update
	 */
	private void refreshTagFragment() {
		PodcastsByTagListFragment fragment = (PodcastsByTagListFragment) this.controller;
		// The rows checked or unchecked here add the tag to, or remove it from, their podcasts.
		fragment.getCheckedPodcasts();
		fragment.onDataChanged();
		EventBroadcaster.tagUpdate(this);
	}

	/**
	 *  Override of Activity method
	 */
	@Override
	public void onBackPressed() {
		// Tag changes are pushed and broadcast before super closes the activity, so listeners see
		// them before returning.
		refreshTagFragment();
		super.onBackPressed();
	}
	
	@Override
	public void handleHomeItem(MenuItem paramMenuItem) {
		refreshTagFragment();
		super.handleHomeItem(paramMenuItem);
	}

	public long getTagId() {
		// Gives -1 when no tag was resolved, matching the sentinel used in onCreate.
		return podcastTag == null ? -1 : podcastTag.getKey();
	}
}
