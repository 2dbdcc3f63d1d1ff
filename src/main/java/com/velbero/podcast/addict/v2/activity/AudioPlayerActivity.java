/*
 * Drives the audio player screen: it picks a regular or car layout from a preference, builds a
 * ViewPager of episode pages, and pushes the current podcast and episode into those pages. Service
 * broadcasts, progress updates and player-state changes all end in refreshFragment,
 * refreshFragmentAt or refreshDownloadFragment, which fetch a page through
 * pagerAdapter.instantiateItem and either hand it the current item or reload its list. While the
 * car layout is active, broadcasts and refreshViews leave page 0 untouched. The keep-screen-on
 * flag is added in onResume when the preference asks for it and cleared in onPause and onDestroy.
 * refreshFragment and refreshFragmentAt use pagerAdapter and pager without a null check, so
 * initPlayerController must run before them.
 */
package com.velbero.podcast.addict.v2.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.adapter.AudioPlayerPagerAdapter;
import com.velbero.podcast.addict.v2.fragments.BasePlaylistFragment;
import com.velbero.podcast.addict.v2.fragments.EpisodeAwareFragment;
import com.velbero.podcast.addict.v2.fragments.SpeedAdjustmentDialog;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.PlaybackStateHelper;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.helpers.TextJoiner;
import com.velbero.podcast.addict.v2.PlayerState;
import com.velbero.podcast.addict.v2.service.player.PlayerTask;
import com.velbero.podcast.addict.v2.util.DateFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AudioPlayerActivity extends AbstractPlayerActivity {

	/**
	 * Both name views are looked up again in initPlayerController, so after a layout rebuild they
	 * point into the new content view.
	 */
	private TextView podcastNameView;
	private TextView episodeNameView;

	private ViewPager pager;
	/**
	 * Replaced on every initPlayerController; the broadcast and download refresh paths treat page
	 * 0 as the playlist page.
	 */
	private AudioPlayerPagerAdapter pagerAdapter;
	private MenuItem speedMenuItem = null;
	private MenuItem carLayoutMenuItem = null;

	/**
	 * Holds the preference value read by the last getLayoutId call and decides whether page 0 is
	 * refreshed from broadcasts, refreshViews and refreshDownloadFragment.
	 */
	private boolean carLayoutEnabled = false;

	/**
	 * The help text key is read from the application instance's resources.
	 */
	public AudioPlayerActivity() {
		// Set Help Text
		fragmentKey = PodcastAddictApplication.getInstance().getString(R.string.help_audioplayer);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected List<IntentFilter> createFilters() {
		// Only these four actions reach handleBroadcast; an action missing here is never handled
		// there.
		List<IntentFilter> filters = new ArrayList<IntentFilter>();
		filters.add(new IntentFilter("com.bambuna.podcastaddict.service.PodcastAddictService.PLAYLIST_LIST_SORTING_INTENT"));
		filters.add(new IntentFilter("com.bambuna.podcastaddict.service.PodcastAddictService.EPISODE_RESTORATION_INTENT"));
		filters.add(new IntentFilter("com.bambuna.podcastaddict.service.PodcastAddictService.START_DOWNLOAD_INTENT"));
		filters.add(new IntentFilter("com.bambuna.podcastaddict.service.PodcastAddictService.DOWNLOAD_PROGRESS_INTENT"));
		return filters;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void handleBroadcast(Context context, Intent intent) {
		// Every broadcast is ignored while the car layout is active.
		if (intent != null && intent.getAction() != null && !carLayoutEnabled) {
			String action = intent.getAction();
			// Sorting, restoration and download start all reload page 0 the same way, through
			// refreshFragment.
			if ("com.bambuna.podcastaddict.service.PodcastAddictService.PLAYLIST_LIST_SORTING_INTENT".equals(action) || "com.bambuna.podcastaddict.service.PodcastAddictService.EPISODE_RESTORATION_INTENT".equals(action)
					|| "com.bambuna.podcastaddict.service.PodcastAddictService.START_DOWNLOAD_INTENT".equals(action)) {
				refreshFragment(0);
			} else if ("com.bambuna.podcastaddict.service.PodcastAddictService.DOWNLOAD_PROGRESS_INTENT".equals(action)) {
				Bundle extras = intent.getExtras();
				if (extras != null) {
					// Missing extras fall back to episode id -1 and zero progress and speed, and
					// are passed to moveItem unchanged.
					long id = extras.getLong("episodeId", -1);
					int progress = extras.getInt("progress", 0);
					int downloadSpeed = extras.getInt("downloadSpeed", 0);
					Fragment fr = (Fragment) pagerAdapter.instantiateItem(pager, 0);
					// Only a playlist page on position 0 receives the per-episode download
					// progress; any other page type ignores it.
					if (fr instanceof BasePlaylistFragment) {
						((BasePlaylistFragment) fr).moveItem(id, progress, downloadSpeed);
					}
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void refreshViews() {
		if (!carLayoutEnabled) {
			refreshFragment(0);
		}
	}

	/**
	 * Apply keep screen on / off
	 * 
	 * @param keepScreenOn true to keep the screen on, false to release it
	 */
	private void setKeepScreenOn(boolean keepScreenOn) {
		Log.d("AudioPlayerActivity", "keepScreenOn(" + keepScreenOn + ")");
		// Exceptions from the window calls are caught so the lifecycle callbacks that call this
		// still run to completion.
		try {
			if (keepScreenOn) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		} catch (Exception e) {
			com.a.a.h.a(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is added only when the preference is set, and onPause clears it in every case,
		// so each resume reads the preference afresh.
		if (AppPreferences.isKeepPlayerScreenOn()) {
			setKeepScreenOn(true);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onPause() {
		// Cleared before the superclass pause so the screen is released even if later pause work
		// fails.
		setKeepScreenOn(false);
		super.onPause();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDestroy() {
		setKeepScreenOn(false);
		super.onDestroy();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected int getLayoutId() {
		// Pick the car layout or the regular audio player layout
		int layoutId = R.layout.audio_player;
		// Each call re-reads the preference and resets carLayoutEnabled. initPlayerController calls this
		// again when it builds the adapter.
		if (AppPreferences.isCarLayout()) {
			layoutId = R.layout.audio_car_player;
			carLayoutEnabled = true;
		} else {
			carLayoutEnabled = false;
		}
		return layoutId;
	}

	/**
	 * Rebuild the complete layout when the layout mode changes
	 */
	private void rebuildLayout() {
		// The player bar stops its progress updates and is hidden before the content view is
		// replaced and its old views discarded.
		if (playerBar != null) {
			playerBar.stopProgressUpdates();
			playerBar.hidePlayerBar();
		}

		// refresh the view
		stopProgressUpdates();
		// The new content view must be set before initPlayerController, which finds the pager and
		// the name views by id inside it.
		setContentView(getLayoutId());
		initPlayerController();
		updateControlVisibility();
		startProgressUpdates();
		// Passing false sets only the header texts and leaves the freshly created pages alone.
		updateInfo(false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void initPlayerController() {
		super.initPlayerController();

		// Clean up old fragments
		try {
			// Every EpisodeAwareFragment still held by the fragment manager is removed in one
			// transaction, so the new adapter does not sit beside stale pages;
			// commitAllowingStateLoss lets this run even after state was saved.
			List<Fragment> fragments = getSupportFragmentManager().getFragments();
			if (fragments != null) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				for (Fragment fragment : fragments) {
					// A failure removing one fragment is caught here so the others are still
					// removed.
					try {
						if (fragment instanceof EpisodeAwareFragment) {
							ft.remove(fragment);
						}
					} catch (Exception e) {
						com.a.a.h.a(e);
					}
				}
				ft.commitAllowingStateLoss();
			}
		} catch (Exception e) {
			com.a.a.h.a(e);
		}

		pager = (ViewPager) findViewById(R.id.viewPager);

		episodeNameView = (TextView) findViewById(R.id.episodeName);
		podcastNameView = (TextView) findViewById(R.id.podcastName);

		pagerAdapter = new AudioPlayerPagerAdapter(this, getSupportFragmentManager(), getLayoutId(), carLayoutEnabled);
		// The offscreen limit equals the page count, so every page stays alive and can be reached
		// through instantiateItem.
		pager.setOffscreenPageLimit(pagerAdapter.getCount());

		pager.setAdapter(pagerAdapter);
		// The start page always comes from the adapter's default page, never from a remembered
		// position.
		int defaultPage = getCurrentPagerPosition();
		pager.setCurrentItem(defaultPage);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void updateInfo(boolean updateFragment) {
		// Nothing changes unless both episode and podcast are set.
		if (episode != null && podcast != null) {
			if (updateFragment) {
				refreshAllFragments();
			}

			episodeNameView.setText(episode.getTitle());
			if (episode != null) {
				if (publicationDateView != null) {
					// With a separate date view the date goes there and the podcast line shows
					// only the title.
					publicationDateView.setText(DateFormatter.formatDate(this, new Date(episode.getPubDate())));
					podcastNameView.setText(PodcastHelper.getPodcastTitle(podcast, episode));
				} else {
					// Without a date view the date is joined to the podcast title, but only for a
					// positive pubDate; a value of 0 shows the title alone.
					if (episode.getPubDate() > 0) {
						podcastNameView.setText(TextJoiner.join(PodcastHelper.getPodcastTitle(podcast, episode), DateFormatter.formatDate(this, new Date(episode.getPubDate()))));
					} else {
						podcastNameView.setText(PodcastHelper.getPodcastTitle(podcast, episode));
					}
				}
			} else {
				podcastNameView.setText(PodcastHelper.getPodcastTitle(podcast, episode));
			}
		}
	}

	@Override
	public void updateProgress(long episodeId, long position) {
		// Updates for another episode are dropped; the resume position is stored before the
		// current page is told its item changed.
		if (episode != null && episode.getKey() == episodeId) {
			episode.setPositionToResume(position);
			refreshFragmentAt(getCurrentPagerPosition());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Nothing is saved and super is intentionally not called
	}

	/**
	 * This needs pagerAdapter, so it only works after initPlayerController.
	 */
	private int getCurrentPagerPosition() {
		return pagerAdapter.getDefaultPage();
	}

	@Override
	public void updatePlayerBar(long episodeId, PlayerState state) {
		PlayerTask task = PlayerTask.getInstance();
		// While the player task reports buffering, the special fragment is shown for PREPARING and
		// hidden for any other state; otherwise its visibility is left as is.
		if (task != null && task.isBuffering()) {
			ActivityHelper.setSpecialFragmentVisible(this, state == PlayerState.PREPARING, false);
		}

		// Refresh top download fragment
		refreshDownloadFragment();

		// Local refreshes run before the parent updates the player bar itself.
		super.updatePlayerBar(episodeId, state);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPlayerSlide(float slideOffset) {
		if (episode != null) {
			// The speed item's title is built from the episode's podcast id and the given offset.
			ActivityHelper.setSpeedMenuTitle(speedMenuItem, episode.getPodcastId(), slideOffset);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		if (episode != null) {
			// The podcast's stored speed is passed as the offset, so the title shows the saved
			// speed.
			onPlayerSlide(AppPreferences.getSpeedAdjustmentForPodcast(episode.getPodcastId()));
		}

		if (!speedMenuItem.isVisible()) {
			// Always show the share action when the speed item is hidden
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			MenuItemCompat.setShowAsAction(shareMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
		} else {
			// With the speed item visible, share is shown in the action bar only if room remains.
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			MenuItemCompat.setShowAsAction(shareMenuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}

		updateMenuItems(menu);

		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected int getMenuResId() {
		return R.menu.audioplayer_option_menu;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Kept so onPlayerSlide and onPrepareOptionsMenu can update the speed item later.
		speedMenuItem = menu.findItem(R.id.speedAdjustment);

		if (episode != null) {
			onPlayerSlide(AppPreferences.getSpeedAdjustmentForPodcast(episode.getPodcastId()));
		}

		updateMenuItems(menu);

		carLayoutMenuItem = menu.findItem(R.id.carLayout);
		// The layout item's title follows the current car layout preference.
		ActivityHelper.setLayoutMenuTitle(this, carLayoutMenuItem, AppPreferences.isCarLayout());
		
		return true;
	}

	private void updateMenuItems(Menu pMenu) {
		if( pMenu != null){
			// Volume boost and skip silence are visible only when playback speed is enabled; their
			// checks are read per podcast, using id -1 when no podcast is loaded.
			final boolean requiredPlaybackSpeed = AppPreferences.isPlaybackSpeedEnabled();
			final long podcastID = (podcast == null)? -1 : podcast.getKey();
			// Volume boost
			final MenuItem volumeBoostItem = pMenu.findItem(R.id.volumeBoost);
			if( volumeBoostItem != null){
				volumeBoostItem.setVisible(requiredPlaybackSpeed);
				volumeBoostItem.setChecked(AppPreferences.isVolumeBoost(podcastID));
			}
			// Skip silence
			final MenuItem skipSilenceItem = pMenu.findItem(R.id.skipSilence);
			if( skipSilenceItem != null){
				skipSilenceItem.setVisible(requiredPlaybackSpeed);
				skipSilenceItem.setChecked(AppPreferences.isSkipSilence(podcastID));
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		long podcastID;
		switch (item.getItemId()) {
		case R.id.speedAdjustment:
			// openDialog maps action 16 to the speed adjustment dialog.
			openDialog(16);
			break;
		case R.id.carLayout:
			// The preference is toggled first; rebuildLayout then reads it back through
			// getLayoutId and replaces the whole content view.
			ActivityHelper.toggleLayoutMode(this, carLayoutMenuItem);
			rebuildLayout();
			break;
		case R.id.volumeBoost:
			podcastID = (podcast == null)? -1 : podcast.getKey();
			// Each toggle reads the stored per-podcast value, saves its inverse, then applies it
			// to playback; the check mark follows on the next updateMenuItems call.
			final boolean volumeBoost = !AppPreferences.isVolumeBoost(podcastID);
			AppPreferences.setVolumeBoost(podcastID, volumeBoost);
			PlaybackStateHelper.applyVolumeBoost(volumeBoost, podcastID);
			break;
		case R.id.skipSilence:
			podcastID = (podcast == null)? -1 : podcast.getKey();
			final boolean skipSilence = !AppPreferences.isSkipSilence(podcastID);
			AppPreferences.setSkipSilence(podcastID, skipSilence);
			PlaybackStateHelper.applySkipSilence(skipSilence, podcastID);
			break;
		default:
			super.onOptionsItemSelected(item);
			break;
		}
		// Every item reports as handled, including those passed to the superclass.
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void openDialog(int menu) {
		switch (menu) {
		case 16:
			ActivityHelper.showDialogFragment(this, new SpeedAdjustmentDialog());
			break;
		// Any other code is handled by the parent activity.
		default:
			super.openDialog(menu);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean shouldUpdateProgress() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean isDrawerEnabled() {
		// onPostInit clears this preference, so the drawer is enabled only until that call.
		return AppPreferences.isAudioPlayerHelpDisplay();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPostInit() {
		AppPreferences.setAudioPlayerHelpDisplay(false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onPlayerReset() {
		super.onPlayerReset();
		// The header texts are cleared, then every page receives the activity's current podcast
		// and episode.
		episodeNameView.setText("");
		podcastNameView.setText("");
		refreshAllFragments();
	}

	public void refreshAllFragments() {
		if (pagerAdapter != null) {
			// Silently does nothing before initPlayerController has built an adapter.
			for (int i = 0; i < pagerAdapter.getCount(); i++) {
				refreshFragment(i);
			}
		}
	}

	public void updateFragment(EpisodeAwareFragment fragment) {
		if (fragment != null) {
			// The page receives the activity's current podcast and episode as they are at this
			// moment.
			fragment.setItem(podcast, episode);
		}
	}

	private void refreshFragment(final int fragmentPosition) {
		Fragment frag = (Fragment) pagerAdapter.instantiateItem(pager, fragmentPosition);
		// The episode-aware check comes first, so a page that matches both types only gets setItem
		// and no reload.
		if (frag instanceof EpisodeAwareFragment) {
			updateFragment((EpisodeAwareFragment) frag);
		} else if (frag instanceof BasePlaylistFragment) {
			BasePlaylistFragment downloader = (BasePlaylistFragment) frag;
			downloader.reloadAdapter(true);
		}
	}

	/**
	 * The page at this position is cast without a check, so it must be an EpisodeAwareFragment.
	 */
	private void refreshFragmentAt(final int fragmentPosition) {
		((EpisodeAwareFragment) pagerAdapter.instantiateItem(pager, fragmentPosition)).onItemChanged();
	}

	private void refreshDownloadFragment() {
		// Unlike refreshFragment, this checks for a missing adapter and does nothing in car
		// layout.
		if (!carLayoutEnabled && pagerAdapter != null) {
			Fragment frag = (Fragment) pagerAdapter.instantiateItem(pager, 0);
			if (frag instanceof BasePlaylistFragment) {
				BasePlaylistFragment downloader = (BasePlaylistFragment) frag;
				downloader.reloadAdapter(true);
			}
		}
	}
}
