/*
 * Shows the audio and video playlists as two tabs of a ViewPager, with page 0 for audio and page 1
 * for any other type, and keeps the playlistType field in step with the selected tab. onCreate
 * sets the layout, binds the pager and tab indicator, attaches the adapter, then restores the type
 * from saved state, launch extras or the last played type. Menu actions all work on the current
 * type: clearing, sorting, downloading missing episodes, enqueueing downloaded ones, playback
 * speed and the sleep timer. getIntentFilters and getReceiver give the base class five broadcast
 * filters and a PlayListBroadcastReceiver, and refresh paths such as onUpdate reload the fragment
 * of the current type.
 */
package com.velbero.podcast.addict.v2.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.velbero.podcast.addict.v2.Destination;
import com.velbero.podcast.addict.v2.DownloadStatus;
import com.velbero.podcast.addict.v2.MediaType;
import com.velbero.podcast.addict.v2.PlayerState;
import com.velbero.podcast.addict.v2.PlaylistType;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.adapter.MediaTypePagerAdapter;
import com.velbero.podcast.addict.v2.fragments.BasePlaylistFragment;
import com.velbero.podcast.addict.v2.fragments.SortDialog;
import com.velbero.podcast.addict.v2.fragments.SpeedAdjustmentDialog;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.EpisodeHelper;
import com.velbero.podcast.addict.v2.helpers.PlayerHelper;
import com.velbero.podcast.addict.v2.model.PlaylistManager;
import com.velbero.podcast.addict.v2.service.player.PlayerTask;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayListActivity extends AbstractWorkerActivity implements ViewPager.OnPageChangeListener, ActivityCallbacks {

	private ViewPager viewPager = null;
	private TabPageIndicator tabIndicator = null;
	private MediaTypePagerAdapter pagerAdapter = null;
	PlaylistType playlistType = null;

	private MenuItem sleepTimerItem = null;
	private MenuItem speedAdjustmentItem = null;
	/**
	 * Raw list, built on the first getIntentFilters call and reused afterwards.
	 */
	private List intentFilters = null;

	public PlayListActivity() {
		// Set in the constructor, before onCreate, from the application's string resources.
		fragmentKey = PodcastAddictApplication.getInstance().getString(R.string.help_playlist);
	}

	@Override
	protected List getIntentFilters() {
		if (intentFilters == null) {
			intentFilters = new ArrayList<IntentFilter>();
			intentFilters.add(new IntentFilter("com.bambuna.podcastaddict.service.PodcastAddictService.PLAYLIST_LIST_SORTING_INTENT"));
			intentFilters.add(new IntentFilter("com.bambuna.podcastaddict.service.PodcastAddictService.EPISODE_RESTORATION_INTENT"));
			intentFilters.add(new IntentFilter("com.bambuna.podcastaddict.service.PodcastAddictService.UPDATE_FAILURE_INTENT"));
			intentFilters.add(new IntentFilter("com.bambuna.podcastaddict.service.PodcastAddictService.START_DOWNLOAD_INTENT"));
			intentFilters.add(new IntentFilter("com.bambuna.podcastaddict.service.PodcastAddictService.DOWNLOAD_PROGRESS_INTENT"));
		}
		return intentFilters;
	}

	// Action receiver for the intents. Allow to refresh the current activity
	// if an background task modified the episode list
	private final BroadcastReceiver updateReceiver = new PlayListBroadcastReceiver(this);

	@Override
	protected BroadcastReceiver getReceiver() {
		return updateReceiver;
	}

	private void restorePlaylistType(Bundle savedInstanceState) {
		// -1 means no stored type, so the last played type from preferences is used. A stored
		// value is an ordinal written by onSaveInstanceState; for example 1 selects
		// PlaylistType.values()[1], so reordering the enum changes what saved values mean.
		int playlistPref = -1;
		if (savedInstanceState != null) {
			playlistPref = savedInstanceState.getInt("playlistType", -1);
		}
		if (playlistPref == -1) {
			playlistType = AppPreferences.getLastPlayedEpisodeType();
		} else {
			playlistType = PlaylistType.values()[playlistPref];
		}
		selectTab(playlistType);
	}

	private int getPageIndex(PlaylistType type) {
		// Every type other than PLAYLIST_AUDIO maps to page 1.
		return (type == PlaylistType.PLAYLIST_AUDIO) ? 0 : 1;
	}

	@Override
	protected void initPlayerController() {
		super.initPlayerController();
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.playlist);
		onLoadRequested(true);
		// Must come after setContentView and before the adapter setup below, which uses viewPager
		// and tabIndicator.
		initPlayerController(); // Needs to be done BEFORE calling this method

		pagerAdapter = new MediaTypePagerAdapter(this, getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		tabIndicator.setViewPager(viewPager);
		tabIndicator.setOnPageChangeListener(this);

		// Saved state wins; on a first launch the intent extras may carry "playlistType", and null
		// extras fall back to the preference.
		restorePlaylistType((savedInstanceState != null) ? savedInstanceState : getIntent().getExtras());

		restoreRetainedState();
	}

	@Override
	public Cursor getEpisodeCursor() {
		return null;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= 11) {
			// Only on API 11 and above; rebuilding the menu refreshes speed and description items
			// for the current type.
			invalidateOptionsMenu();
		}
		// Need to be called AFTER onCreateOptionsMenu
		ActivityHelper.updateMuteIcon(sleepTimerItem);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onEpisodeEvent(long episodeId, PlayerState state) {
		updateMenuItems();
		onUpdate();
		if (Build.VERSION.SDK_INT >= 11) {
			invalidateOptionsMenu();
		}
	}

	@Override
	protected void onEpisodeChanged(long episodeId, PlayerState state) {
		// Reloads only when PlayerHelper reports that the episode can be released.
		if (PlayerHelper.canReleaseEpisode(episodeId, state)) {
			onUpdate();
		}
	}

	@Override
	public void onUpdate() {
		tabIndicator.notifyDataSetChanged();
		BasePlaylistFragment fragment = getFragment(playlistType);
		fragment.reloadAdapter(false);

		updateMenuItems();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.playlist_option_menu, menu);
		speedAdjustmentItem = menu.findItem(R.id.speedAdjustment);

		// speedAdjustmentItem must be looked up first, because onPlayerSlide writes the speed into
		// that item's title.
		onPlayerSlide(AppPreferences.getSpeedAdjustmentForPodcast(ActivityHelper.getPlaylistEpisodePodcastId(playlistType)));

		sleepTimerItem = menu.findItem(R.id.sleepTimer);
		// Need to be called AFTER onPrepareOptionsMenu and after the menuItem has been retrieved
		ActivityHelper.updateMuteIcon(sleepTimerItem);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		updateMenuItems();
		// The description item shows only when a podcast id other than -1 is found for the
		// playlist's episode.
		menu.findItem(R.id.podcastDescription).setVisible(ActivityHelper.getPlaylistEpisodePodcastId(playlistType) != -1L);
		return true;
	}

	private void updateMenuItems() {
		// The speed item is visible only on the audio tab, and its title is refreshed only there.
		boolean isAudioMode = (playlistType == PlaylistType.PLAYLIST_AUDIO);
		if (speedAdjustmentItem != null) {
			speedAdjustmentItem.setVisible(isAudioMode);
		}
		if (isAudioMode) {
			onPlayerSlide(AppPreferences.getSpeedAdjustmentForPodcast(ActivityHelper.getPlaylistEpisodePodcastId(playlistType)));
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.speedAdjustment:
			// Dialog ids 16, 21 and 14 are built in openDialog below; 18 has no case there and
			// goes to the superclass.
			openDialog(16);
			break;
		case R.id.sleepTimer:
			openDialog(18);
			break;
		case R.id.podcastDescription:
			ActivityHelper.openPodcastDescription((Context) this, Collections.singletonList(Long.valueOf(ActivityHelper.getPlaylistEpisodePodcastId(playlistType))), 0);
			break;
		case R.id.sort:
			if (!isFinishing()) {
				openDialog(21);
			}
			break;
		case R.id.clearPlayList:
			// Check if there have episodes to delete in the list
			List<Long> episodes = new ArrayList<Long>(PlaylistManager.getInstance().getPlaylist(playlistType));
			if (!episodes.isEmpty()) {
				// Make sure that we don't delete the playing episode
				PlayerTask playerTask = app.getPlayerTask();
				// The playing episode is left out of the count; a playlist holding only that
				// episode counts as empty and shows the "none" toast instead of the dialog.
				if ((playerTask != null) && playerTask.isPlaying()) {
					episodes.remove(Long.valueOf(playerTask.getCurrentEpisodeId()));
				}
			}

			if (episodes.isEmpty()) {
				ActivityHelper.showToast(this, getString(R.string.playListClearNone));
			} else {
				openDialog(14);
			}
			break;
		case R.id.downloadEpisodes:
			List<Long> episodeIds = dataManager.getEpisodeIdsNotDownloadedInPlaylist(playlistType);
			// The count drives the toast: 0 shows noNewDownload, 3 shows the plural message with
			// 3. Episodes are marked DOWNLOAD_IN_PROGRESS before the download starts.
			int episodeNumber = episodeIds.size();
			// Inform the user of the number of episodes that will be downloaded
			ActivityHelper.showToast(this, (episodeNumber == 0) ? getString(R.string.noNewDownload) : getResources().getQuantityString(R.plurals.newEpisodesToDownload, episodeNumber, episodeNumber));
			if (episodeNumber > 0) {
				EpisodeHelper.updateDownloadStatus(episodeIds, DownloadStatus.DOWNLOAD_IN_PROGRESS);
				// Start download
				downloadEpisodes2(episodeIds);
			}
			break;
		case R.id.enqueueDownloadedEpisodes:
			// The video playlist enqueues downloaded video episodes; every other type enqueues
			// audio.
			MediaType mediaType = (playlistType == PlaylistType.PLAYLIST_VIDEO) ? MediaType.VIDEO : MediaType.AUDIO;
			ActivityHelper.enqueueEpisodes(this, Collections.singletonMap(playlistType, dataManager.getDownloadedEpisodesByType(mediaType)));
			break;
		case R.id.dequeueUndownloadedEpisodes:
			episodeIds = dataManager.getEpisodeIdsNotDownloadedInPlaylist(playlistType);
			if (episodeIds.size() > 0) {
				ActivityHelper.processEpisodes(this, episodeIds, false);
				// The toast reports how many episodes were removed, with a separate message when
				// none were.
				ActivityHelper.showToast(this, getResources().getQuantityString(R.plurals.dequeuedEpisodes, episodeIds.size(), episodeIds.size()));
			} else {
				ActivityHelper.showToast(this, getString(R.string.noDequeuedEpisode));
			}
			break;
		case R.id.playlistDuration:
			ActivityHelper.showToast(this, PlaylistManager.getInstance().getFormattedDuration(true));
			break;
		default:
			super.onOptionsItemSelected(item);
			break;
		}

		return true;
	}

	@Override
	public void refreshData() {
		BasePlaylistFragment fragment = getFragment(playlistType);
		// getFragment may return null, in which case nothing is refreshed.
		if (fragment != null) {
			fragment.onCastStateChanged(isSearching());
		}
	}

	@Override
	public boolean isPlayerShown() {
		return false;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void openDialog(int id) {
		switch (id) {
		case 14:
			ActivityHelper.showDialogFragment(this, ClearPlayListDialogFragment.newInstance(playlistType));
			break;
		case 21:
			ActivityHelper.showDialogFragment(this, SortDialog.newInstance(playlistType));
			break;
		case 16:
			ActivityHelper.showDialogFragment(this, new SpeedAdjustmentDialog());
			break;
		default:
			super.openDialog(id);
			break;
		}
	}

	@Override
	protected void onServiceStateChanged(boolean paused) {
		// When not paused, the sleep timer has run out and a toast says so; the sleep icon is
		// reset in both cases.
		if (!paused) {
			ActivityHelper.showToast(this, getString(R.string.timerDone));
		}
		ActivityHelper.setMuteIcon(sleepTimerItem, false);
	}

	@Override
	protected void onPlayerReady() {
		ActivityHelper.setMuteIcon(sleepTimerItem, true);
	}

	@Override
	public void onPlayerSlide(float speed) {
		ActivityHelper.setSpeedMenuTitle(speedAdjustmentItem, ActivityHelper.getPlaylistEpisodePodcastId(playlistType), speed);
	}

	@Override
	protected void hideDialogs(int menu) {
		refreshData();
	}

	@Override
	protected void updateUi() {
		// Nothing to do since this activity doesn't support the player bar...
	}

	@Override
	public void initPlayerBar() {
		// Nothing to do since this activity doesn't support the player bar...
	}

	public PlaylistType getPlaylistType() {
		return playlistType;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// NOTHING TO DO
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// NOTHING TO DO
	}

	@Override
	public void onPageSelected(int index) {
		// Tab 0 is audio and any other tab video; onLoadRequested gets true only for the video
		// tab, then the fragment and menu are refreshed.
		if (index == 0) {
			playlistType = PlaylistType.PLAYLIST_AUDIO;
		} else {
			playlistType = PlaylistType.PLAYLIST_VIDEO;
		}

		onLoadRequested(index > 0);
		refreshData();
		onUpdate();
	}

	private void selectTab(PlaylistType playListType) {
		// Errors while switching tabs are swallowed, leaving the current tab as it is.
		try {
			int index = getPageIndex(playListType);
			tabIndicator.setCurrentItem(index);
			viewPager.setCurrentItem(index);
		} catch (Exception e) {
			// Failures while selecting the tab are ignored
		}
	}

	BasePlaylistFragment getFragment(PlaylistType playListType) {
		return (BasePlaylistFragment) pagerAdapter.instantiateItem(viewPager, getPageIndex(playListType));
	}

	@Override
	public Destination getCurrentCallback() {
		return Destination.PLAYLIST;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Stored as an ordinal and read back by restorePlaylistType.
		savedInstanceState.putInt("playlistType", playlistType.ordinal());
	}

	@Override
	protected void refreshViews() {
		onUpdate();
	}
	
	@Override
	protected boolean isDrawerEnabled() {
		// The drawer is enabled while the help-display preference is true; onPostInit sets it to
		// false, so later calls return false.
		return AppPreferences.isPlaylistHelpDisplay();
	}

	@Override
	public void onPostInit() {
		AppPreferences.setPlaylistHelpDisplay(false);
	}
	
	@Override
	public void onRefresh() {
		// Podcast updates start only when no search is running.
		if (!isSearching()) {
			updateAllPodcasts();
		}
	}

	@Override
	public void refreshList() {
		// Delegates to cleanupHelper, which runs the base cleanup and then refreshes the current
		// fragment.
		cleanupHelper();
	}
	
	@Override
	public void cleanupHelper() {
		super.cleanupHelper();
		refreshData();		
	}	
}
