/*
 * Shows episodes one at a time in a swipeable pager built from a list of episode ids passed in the
 * launching intent's extras. handleIntent and selectEpisode set position and the current episode.
 * ensureEpisodeView then lazily binds the EpisodeView by looking up the pager child whose view id
 * equals position and reading its tag; selectEpisode clears that binding, so every page change
 * rebinds. Broadcasts, player callbacks and menu actions reload the episode through EpisodeHelper
 * and push its state into the view, the cached menu items and the play, enqueue and full-screen
 * controls.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velbero.podcast.addict.v2.AutoDownloadMode;
import com.velbero.podcast.addict.v2.PlayerState;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.task.EpisodeUpdateTask;
import com.velbero.podcast.addict.v2.adapter.EpisodePagerAdapter;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.MediaFile;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.fragments.RatingDialogFragment;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AnalyticsHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.EpisodeHelper;
import com.velbero.podcast.addict.v2.helpers.FlattrHelper;
import com.velbero.podcast.addict.v2.helpers.PlayerHelper;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.helpers.ShareHelper;
import com.velbero.podcast.addict.v2.service.player.PlayerTask;
import com.velbero.podcast.addict.v2.util.StorageHelper;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The activity is its own page-change listener for the indicator, and its own click and long-click
 * listener for the play and enqueue buttons; onVolumeChanged is used to receive a rating value.
 */
public class EpisodeActivity extends AbstractWorkerActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, View.OnLongClickListener, ProgressListener, VolumeListener {
	private ViewPager viewPager = null;
	private PageIndicator pageIndicator = null;
	private EpisodePagerAdapter pagerAdapter = null;

	/**
	 * Ids read from the "episodeIds" extra; selectEpisode indexes into this list, so it must be
	 * set before any page is selected.
	 */
	private List<Long> episodeIds = null;
	/**
	 * Index of the current page in episodeIds, also used as the view id when looking up the page's
	 * view.
	 */
	private int position;

	/**
	 * Current episode; may be null when the id is not found or the episode was just deleted in
	 * selectEpisode.
	 */
	Episode episode = null;
	/**
	 * Cached binding to the current page's view; reset to null on each selection and rebound on
	 * demand.
	 */
	EpisodeView episodeView = null;

	private MenuItem downloadItem = null;
	private MenuItem favoriteItem = null;
	private MenuItem markReadItem = null;
	/**
	 * Set once the menu items are captured, so refreshes that touch them can be skipped before
	 * that point.
	 */
	private boolean menuCreated = false;

	/**
	 * Full-screen flag flipped by toggleFullScreen and forced on while a refresh runs.
	 */
	private boolean fullScreen2 = false;
	private ViewGroup rootLayout;
	private ImageView fullScreenButton;
	private ImageView playButton;
	private ImageView enqueueButton;
	private ViewGroup controlsLayout;
	
	/**
	 * BroadcastReceiver section
	 * receive notifications from any source that affects this activity
	 */
	private ArrayList<IntentFilter> intentFilters = null;
	/**
	 * One receiver per activity, handed this instance so broadcasts can call back into it.
	 */
	private final BroadcastReceiver receiver = new EpisodeActivityReceiver(this);

	public EpisodeActivity() {
		// Reads the help key through the application instance at construction time, so that
		// instance must already exist.
		fragmentKey = PodcastAddictApplication.getInstance().getString(R.string.help_episode);
	}

	@Override
	protected void refreshViews() {
		refreshState();
	}

	@Override
	protected void updateAll(long id) {
		// Reacts only when the updated id is the displayed episode; the enqueue button is
		// refreshed only when playlists are enabled and the podcast's automatic playlist mode is
		// DOWNLOADED_EPISODES_ONLY.
		if (episode != null) {
			if (episode.getKey() == id) {
				refreshState();
				if (AppPreferences.isPlaylistEnabled()) {
					if (AppPreferences.getAutomaticPlaylist(
							episode.getPodcastId()) == AutoDownloadMode.DOWNLOADED_EPISODES_ONLY) {
						updateEnqueueButton();
					}
				}
			}
		}
	}

	private void refreshState() {
		refreshData();
	}

	protected void updateDownloadProgress(int current, int total) {
		if (episodeView != null)
			episodeView.updateDownloadProgress(current, total);
	}

	protected void onDownloadProgress(long episodeId, long progress) {
		PlayerTask playerTask = PlayerTask.getInstance();
		// Acts only when a player task exists, a view is bound, and the displayed episode is the
		// one the player is currently on; the episode is then reloaded so the view shows fresh
		// playback progress.
		if ((playerTask != null) && ensureEpisodeView() &&
				(episode != null) && (episode.getKey() == playerTask.getCurrentEpisodeId())) {
			episode = EpisodeHelper.getEpisode(episode.getKey());
			if (episode != null) {
				episodeView.updatePlaybackProgress(episode);
			}
		}
	}

	@Override
	protected List<IntentFilter> getIntentFilters() {
		// Built once on first call; later calls return the same list.
		if (intentFilters == null) {
			intentFilters = new ArrayList<>();
			intentFilters.add(new IntentFilter("com.bambuna.podcastaddict.service.PodcastAddictService.EPISODE_DELETION_INTENT"));
			intentFilters.add(new IntentFilter("com.bambuna.podcastaddict.service.PodcastAddictService.EPISODE_RESTORATION_INTENT"));
			intentFilters.add(new IntentFilter("com.bambuna.podcastaddict.service.PodcastAddictService.DOWNLOAD_PROGRESS_INTENT"));
			intentFilters.add(new IntentFilter("com.bambuna.podcastaddict.service.PodcastAddictService.DISPLAY_MODE_UPDATE"));
			intentFilters.add(new IntentFilter("com.bambuna.podcastaddict.service.PodcastAddictService.EPISODE_PLAYBACK_PROGRESS_INTENT"));
		}

		return intentFilters;
	}

	@Override
	protected BroadcastReceiver getReceiver() {
		return receiver;
	}

	private void handleIntent(Intent i) {
		Bundle bundle = i.getExtras();
		if (bundle != null) {
			// Both extras are read from the same bundle; for example, an index of 3 with three ids
			// fails the range check and closes the activity with a toast.
			episodeIds = (List<Long>)bundle.getSerializable("episodeIds");
			int episodeIndex = bundle.getInt("episodeIndex");
			if ((episodeIndex >= 0) && (episodeIndex < episodeIds.size())) {
				selectEpisode(episodeIndex);
			} else {
				ActivityHelper.showToast(this, getString(R.string.episodeOpeningFailure));
				Log.e("EpisodeActivity", "Failed to open episode...");
				finish();
			}
		}

		// If the bundle was missing, or the selected id did not load, episode is still null here
		// and the same failure path runs.
		if (episode == null) {
			ActivityHelper.showToast(this, getString(R.string.episodeOpeningFailure));
			Log.e("EpisodeActivity", "Failed to open episode...");
			finish();
		}

		// Create the PageAdapter with the selected Episode
		pagerAdapter = new EpisodePagerAdapter(this, rootLayout, episodeIds);

		viewPager.setAdapter(pagerAdapter);
		pageIndicator.setViewPager(viewPager);
		pageIndicator.setOnPageChangeListener(this);
		pageIndicator.setCurrentItem(position);
	}

	@Override
	protected void initPlayerController() {
		// Looks up the views, so it must run after setContentView; onCreate keeps that order.
		super.initPlayerController();

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		rootLayout = (ViewGroup) findViewById(R.id.rootLayout);
		pageIndicator = (UnderlinePageIndicator) findViewById(R.id.indicator);

		fullScreenButton = (ImageView) findViewById(R.id.fullScreenMode);
		// The full-screen button uses a separate listener object rather than this activity's
		// onClick.
		fullScreenButton.setOnClickListener(new EpisodeActivityClickListener(this));

		controlsLayout = (ViewGroup) findViewById(R.id.controlsLayout);

		playButton = (ImageView) findViewById(R.id.playButton);
		playButton.setOnClickListener(this);
		playButton.setOnLongClickListener(this);

		enqueueButton = (ImageView) findViewById(R.id.enqueueButton);
		enqueueButton.setOnClickListener(this);
	}

	private void updateTitle() {
		if (episode != null) {
			// Falls back to a default title string when the episode has no title.
			setActivityTitle(episode.getTitle() == null ? getString(R.string.episodeActivityDefaultTitle) : episode.getTitle());
			if (actionBar != null) {
				actionBar.setTitle(getTitle());
			}
		}
	}

	private void setHomeButtonEnabled(boolean enabled) {
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(enabled);
		}
	}

	/**
	 * Activity initialization
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: the layout, then the views, then loadIntent, which needs viewPager and
		// pageIndicator; the button updates after it need the episode selected by the intent.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.episode_content);

		setHomeButtonEnabled(true);

		initPlayerController();

		loadIntent(getIntent());

		updateFullScreenButton();

		updateEnqueueButton();

		showFragment(false);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Reloads the id list and rebuilds the adapter from the new intent.
		loadIntent(intent);
	}

	private void loadIntent(Intent i) {
		handleIntent(i);

		// set the title of the page according to currently selected page
		updateTitle();

		// Asks the bound view to refresh comments with forceUpdate set and no filter change.
		onFlagsChanged(false, true);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// generic part for the menus accessible from everywhere in the application 
		super.onPrepareOptionsMenu(menu);

		// Refreshes the mark-read, favorite and download items before the visibility rules below.
		refreshMenu();

		// Desactivate some menus if needed
		boolean available = ((episode != null) && !TextUtils.isEmpty(episode.getDownloadUrl()));
		boolean isFileAvailable = available && EpisodeHelper.isEpisodeDownloaded(episode, true);
		menu.findItem(R.id.shareEpisodeFile).setVisible(isFileAvailable);
		menu.findItem(R.id.shareToExternalPlayer).setVisible(available);
		menu.findItem(R.id.homePage).setVisible((episode != null) && (!TextUtils.isEmpty(episode.getLink())));

		boolean available2 = (episode != null) && !TextUtils.isEmpty(episode.getCommentRssUrl());
		menu.findItem(R.id.refreshComments).setVisible(available2);
		menu.findItem(R.id.markCommentsRead).setVisible(available2);

		menu.findItem(R.id.updateEpisodeContent).setVisible((episode != null) && (!episode.isVirtual()));

		// The podcast description entry is hidden for a null episode or a standalone podcast.
		boolean hidden = ((episode == null) || (PodcastHelper.isStandalonePodcast(episode.getPodcastId())));
		menu.findItem(R.id.podcastDescription).setVisible(!hidden);
		
		Podcast podcast = null;
		MediaFile ratingPacks = null;
		if (episode != null) {
			// The media file is looked up by the podcast's team id; either value may stay null and
			// is passed as is to the shop item update.
			podcast = app.getPodcast(episode.getPodcastId());
			if (podcast != null) {
				ratingPacks = app.getMediaFile(podcast.getTeamId());
			}
		}
		ActivityHelper.updateShopMenuItem(this,menu, ratingPacks, podcast);

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu from xml.
		getMenuInflater().inflate(R.menu.episode_option_menu, menu);

		// keep a pointer to items that needs to be updated dynamically
		downloadItem = menu.findItem(R.id.download);
		favoriteItem = menu.findItem(R.id.favorite);
		markReadItem = menu.findItem(R.id.markRead);
		menuCreated = true;

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every branch returns true; the default delegates to the superclass and ignores its
		// result.
		switch (item.getItemId()) {
		case R.id.favorite:
			if (episode != null) {
				// Passes the inverse of isFavorite, so each tap flips the favorite state.
				EpisodeHelper.setEpisodesHidden(this, Collections.singletonList(episode), !episode.isFavorite(), true);
				AnalyticsHelper.trackEventNoOpAlt("EpisodeActivity", "setFavorite()");
			    ActivityHelper.setFavoriteIcon(favoriteItem, episode);
			}
			break;
		case R.id.rating:
			// Uses the same path as dialog 7, which opens the rating dialog.
			openDialog(7);
			break;
		case R.id.markCommentsRead:
			if (ensureEpisodeView()) {
				episodeView.onMarkCommentsRead(null);
			}
			break;
		case R.id.shareEpisodeURL:
			ShareHelper.shareEpisode(this, episode);
			break;
		case R.id.shareEpisodeDescriptionAsText:
			ShareHelper.shareEpisodeContent(this, episode, false);
			break;
		case R.id.shareEpisodeDescriptionAsHTML:
			ShareHelper.shareEpisodeContent(this, episode, true);
			break;
		case R.id.shareEpisodeFile:
			ShareHelper.shareFile(this, getString(R.string.share), episode.getTitle(), ShareHelper.buildEpisodeText(episode),
					StorageHelper.getEpisodeFile(app.getPodcast(episode.getPodcastId()), episode).getAbsolutePath());
			break;
		case R.id.shareToExternalPlayer:
			ShareHelper.releaseEpisode(this, episode);
			break;
		case R.id.homePage:
			ActivityHelper.openUrlInBrowser(this, episode.getLink(), false);
			break;
		case R.id.podcastDescription:
			ActivityHelper.openPodcastDescription(this, Collections.singletonList(episode.getPodcastId()), 0);
			break;
		case R.id.shop:
			FlattrHelper.flattrEpisode(this, episode);
			break;
		case R.id.download:
			// Download the episode
			if ((episode != null) && (EpisodeHelper.canStream(episode))){
				ActivityHelper.toggleDownload(this, episode);
				refreshData();
			}
			break;
		case R.id.markRead:
			toggleReadStatus();
			break;
		case R.id.refreshComments:
			onRefreshCommentsClicked(null);
			break;
		case R.id.updateEpisodeContent:
			// Wraps the single episode key in the update task behind a confirmation dialog.
			showConfirmDialog(new EpisodeUpdateTask(), Collections.singletonList(episode.getKey()), null, null, false);
			break;
		case R.id.copyEpisodeUrl:
			ActivityHelper.copyToClipboard(this, EpisodeHelper.getEpisodeUrl(episode));
			break;
		case R.id.customSettings:
			Podcast p = (episode == null) ? null : app.getPodcast(episode.getPodcastId());
			if (p != null) {
				ActivityHelper.openPodcastPreferences(this, p.getKey());
			}
			break;
		default:
			// generic part for the menus accessible from everywhere in the application
			super.onOptionsItemSelected(item);
		}

		return true;
	}

	private void toggleReadStatus() {
		if (ensureEpisodeView() && (episode != null)){
			// The new state is the inverse of isSeen. The view is updated before the state
			// is persisted.
			boolean playedState = !episode.isSeen();
			episodeView.setReadFlag(playedState);
			EpisodeHelper.markEpisodeReadAsync(this, episode, playedState, true);
		}

		// The icon is recomputed from episode.isSeen() whether or not a view was bound.
		updateMarkReadIcon();
	}

	final void updateMarkReadIcon() {
		if ((episode != null) && markReadItem != null) {
			// isSeen true shows the unchecked icon.
			if (episode.isSeen()) {
				markReadItem.setIcon(R.drawable.checkbox_off_background);
			} else {
				markReadItem.setIcon(R.drawable.checkbox_on_background);
			}
		}
	}

	@Override
	public void refreshData() {
		// Non-streamable episodes hide the download item. Otherwise the stored status is reloaded
		// and mapped as follows: not downloaded shows download, in progress shows an animated icon
		// titled cancel, and downloaded shows a trash icon titled delete. Any other state leaves
		// the icon as it was, and the item is then made visible.
		if (episode != null) {
			if (!EpisodeHelper.canStream(episode)) {
				if (downloadItem != null) {
					downloadItem.setVisible(false);
				}
			} else {
				episode.setDownloadStatus(dataManager.getEpisodeDownloadStatus(episode.getKey()));
				switch(EpisodeHelper.refreshDownloadStatus(episode, true)) {
				case NOT_DOWNLOADED:
					if (downloadItem != null) {
						ActivityHelper.setMenuIconClearingView(downloadItem, R.drawable.av_download);
						downloadItem.setTitle(getString(R.string.download));
					}
					break;
				case DOWNLOAD_IN_PROGRESS:
					if (downloadItem != null) {
						ActivityHelper.setMenuButtonIcon(downloadItem, getActionButton(R.layout.download_action_view), R.drawable.stat_sys_download_anim);
						downloadItem.setTitle(getString(R.string.cancelDownload));
					}
					break;
				case DOWNLOADED:
					if (downloadItem != null) {
						ActivityHelper.setMenuIconClearingView(downloadItem, R.drawable.ic_action_trash);
						downloadItem.setTitle(getString(R.string.delete));
					}
					break;
				default:
					break;
				}
				if (downloadItem != null) {
					downloadItem.setVisible(true);
				}
			}
			if (ensureEpisodeView()) {
				episodeView.setDownloadStatus(episode.getDownloadStatus());
			}
		}
	}

	@Override
	protected void cleanupHelper() {
		super.cleanupHelper();
		// Refreshes download state only once the menu exists.
		if (menuCreated) {
			refreshData();
		}
	}

	private void refreshMenu() {
		// Has no effect until onCreateOptionsMenu has captured the items.
		if (menuCreated) {
			updateMarkReadIcon();
		    ActivityHelper.setFavoriteIcon(favoriteItem, episode);
			refreshData();
		}
	}

	/**
	 * Touch events
	 */
	public void onMarkCommentsRead(View v) {
		AnalyticsHelper.trackEventNoOpAlt("EpisodeActivity", "onMarkCommentsRead");
		if (ensureEpisodeView()) {
			episodeView.onMarkCommentsRead(v);
		}
	}

	public void onMarkCommentRead(View v) {
		AnalyticsHelper.trackEventNoOpAlt("EpisodeActivity", "onMarkCommentRead");
		if (ensureEpisodeView()) {
			episodeView.onMarkCommentRead(v);
		}
	}

	@Override
	public Cursor getEpisodeCursor() {
		// No cursor backs this screen, so callers receive null.
		return null;
	}

	@Override
	protected void onFlagsChanged(boolean filters, boolean forceUpdate) {
		// Without a bound view, the flag change is dropped.
		if (ensureEpisodeView()) {
			episodeView.scheduleCommentRefresh(filters, forceUpdate);
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int index) {
		// selectEpisode clears the binding, so ensureEpisodeView rebinds to the new page's view;
		// the home button is disabled on page 0 and enabled on every later page.
		selectEpisode(index);
		setHomeButtonEnabled(index > 0);
		if (ensureEpisodeView()) {
			episodeView.setEpisode(episode);
		}
		updateTitle();
		updateFullScreenButton();
		updateEnqueueButton();
		refreshMenu();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onUpdate() {
		// Get the scrolling position before reloading the episode view
		int xPosition = ensureEpisodeView() ? episodeView.getScrollPosition() : -1;
		// Reload the page
		pagerAdapter.notifyDataSetChanged();
		// Select the new episode
		selectEpisode(position);
		// Load the episode description
		if (ensureEpisodeView()) {
			episodeView.restoreScrollPosition(xPosition);
			if (episode != null) {
				long episodeId = episode.getKey();
				// A key of -1 is skipped, and the episode is reloaded only for a real key.
				if (episodeId != -1) {
					episode = EpisodeHelper.getEpisode(episodeId);
					if (episode != null) {
						episodeView.setEpisode(episode);
					}
				}
			}
		}
		updateEnqueueButton();
	}

	public void onRefreshCommentsClicked(View v) {
		// Refresh the comments of the current episode
		if (episode != null) {
			refreshEpisode(episode);
		}
	}

	/**
	 * Ensure that the view of the current episode is bound.
	 */
	public boolean ensureEpisodeView() {
		// Binds only once; the page view must carry position as its id and the EpisodeView as its
		// tag, so this returns false until that page exists.
		if ((episodeView == null) && (viewPager !=  null)){
			View childView = viewPager.findViewById(position);
			if (childView != null) {
				Object tag = childView.getTag();
				if (tag != null) {
					episodeView = (EpisodeView) tag;
					if (episode != null) {
						// The first successful bind also changes state. A new episode is reset
						// and its view marked unread. Whichever caller binds first triggers this.
						if (episode.isNew()) {
							EpisodeHelper.setEpisodePlayed(episode, false);
							episodeView.markUnread();
						}

						// When isSeen is false and isUnusedFlag is set for the podcast,
						// the episode is stored as played and the view's read flag is set.
						if ((!episode.isSeen()) && (AppPreferences.isUnusedFlag(episode.getPodcastId()))) {
							EpisodeHelper.markEpisodeReadAsync(this, episode, true, true);
							episodeView.setReadFlag(true);
						}
					}
				}
			}
		}
		return (episodeView != null);
	}

	private void selectEpisode(int index) {
		// The index must lie within episodeIds; getEpisode may return null for a missing id.
		position = index;
		episode = EpisodeHelper.getEpisode(episodeIds.get(position));
		// Drop the episode when its content can no longer be displayed
		if ((episode != null) && (episode.isVirtual()) && (!PodcastHelper.isStandalonePodcast(episode.getPodcastId()))){
			// A virtual episode from a non-standalone podcast that is not downloaded is removed
			// from storage and treated as missing.
			if (!EpisodeHelper.isEpisodeDownloaded(episode, true)) {
				dataManager.deleteEpisodesByIds(Collections.singletonList(episode.getKey()));
				episode = null; 
			}
		}
		// Forces the next ensureEpisodeView call to bind the new page's view.
		episodeView = null;
	}

	@Override
	protected void onEpisodeChanged(long episodeId, PlayerState state) {
		super.onEpisodeChanged(episodeId, state);
		// Only the displayed, streamable episode is handled, and PAUSED events are skipped; other
		// states reload it and push download status, read flag, content and playback progress to
		// the view.
		if (ensureEpisodeView() && (episode != null) && (episodeId == episode.getKey()) && (EpisodeHelper.canStream(episode))) {
			if (state != PlayerState.PAUSED) {
				episode = EpisodeHelper.getEpisode(episode.getKey());
				if (episode != null) {
					episodeView.setDownloadStatus(episode.getDownloadStatus());
					episodeView.setReadFlag(episode.isSeen());
					episodeView.replaceEpisode(episode);
					episodeView.refreshPlaybackProgress();
					updateEnqueueButton();
				}
				if (menuCreated) {
					refreshData();
				}
			}
		}
	}

	@Override
	public void updateProgress(long episodeId, long currentPosition) {
		super.updateProgress(episodeId, currentPosition);
		// Thumbnails follow the playback position only for the displayed episode.
		if (ensureEpisodeView() && (episode != null) && episode.getKey() == episodeId) {
			episodeView.updateThumbnails(currentPosition);
		}
	}

	@Override
	public void initPlayerBar() {
		// Skipped while the activity is finishing.
		if (!isFinishing()) {
			ActivityHelper.toggleDownload(this, episode);
		}
	}

	@Override
	protected void hideDialogs(int currentDialogTitleId) {
		// Nothing to be done
	}

	@Override
	public boolean isPlayerShown() {
		// Always reports the player as shown on this screen.
		return true;
	}

	@Override
	protected void updateUi() {
		// Nothing to be done
	}

	@Override
	public void openDialog(int item) {
		switch (item) {
		// Dialog 7 opens the rating fragment for the current episode's key; other ids go to the
		// superclass.
		case 7:
			if (episode != null) {
				ActivityHelper.showDialogFragment(this, RatingDialogFragment.newInstance(episode.getKey()));
			}
			break;
		default:
			// generic part for the menus accessible from everywhere in the application 
			super.openDialog(item);
		}
	}

	@Override
	protected void onEpisodeEvent(long episodeId, PlayerState state) {
		super.onEpisodeEvent(episodeId, state);
		// Runs after the superclass handling, so the enqueue icon reflects the new player event.
		updateEnqueueButton();
	}

	@Override
	public void onVolumeChanged(float rating) {
		// The value is stored as the episode's rating in memory and shown in the view; nothing
		// here persists it.
		if (episode != null) {
			episode.setRating(rating);
			if (ensureEpisodeView()) {
				episodeView.setRating(rating);
			}
		}
	}

	@Override
	protected boolean isDrawerEnabled() {
		// The auto-play check reads the episode help-display preference, and onPostInit
		// clears that same preference.
		return AppPreferences.isEpisodeHelpDisplay();
	}

  	@Override
	public void onPostInit() {
		// Clearing the preference makes isDrawerEnabled return false from then on.
		AppPreferences.setEpisodeHelpDisplay(false);
	}

	@Override
	public void onResume() {
		// The page view resumes before the superclass, and pauses before it in onPause.
		if (ensureEpisodeView()) {
			episodeView.onResume();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if (ensureEpisodeView()) {
			episodeView.onPause();
		}
		super.onPause();
	}

	@Override
	public void onRefreshStarted() {
		// updateFullScreenButton makes the button visible, so hiding it must come after that call
		// to keep it hidden during the refresh.
		fullScreen2 = true;
		setFullScreen(fullScreen2, false);
		updateFullScreenButton();
		fullScreenButton.setVisibility(View.GONE);
	}

	@Override
	public void onRefreshFinished() {
		// Leaving full screen runs updateFullScreenButton, which shows the button hidden in
		// onRefreshStarted again.
		fullScreen2 = false;
		setFullScreen(fullScreen2, false);
		updateFullScreenButton();
	}

	public boolean toggleFullScreen() {
		// Returns the new state, for example true after the first toggle from the default false.
		fullScreen2 = !fullScreen2;
		setFullScreen(fullScreen2, false);
		updateFullScreenButton();
		return fullScreen2;
	}

	private void updateFullScreenButton() {
		// Always visible after an update; only onRefreshStarted hides it afterwards.
		fullScreenButton.setVisibility(View.VISIBLE);

		// In full screen the controls are always hidden. Otherwise they are shown only when the
		// download URL is non-empty, and keep their previous visibility when episode is null.
		if (fullScreen2) {
			controlsLayout.setVisibility(View.GONE);
			fullScreenButton.setBackgroundResource(R.drawable.av_return_from_full_screen);
		} else {
			fullScreenButton.setBackgroundResource(R.drawable.ic_media_fullscreen);
			if (episode != null) {
				boolean visible = !TextUtils.isEmpty(episode.getDownloadUrl());
				controlsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		}
	}

	final void updateEnqueueButton() {
		// Shown only with playlists enabled and a streamable episode; the icon reflects membership
		// in the audio or video playlist chosen by EpisodeHelper.isAudio.
		boolean visible = AppPreferences.isPlaylistEnabled() &&
			(ActivityHelper.isStreamable(episode));
		ActivityHelper.setVisibleOrGone(enqueueButton, visible);
	    if (visible) {
	    	ActivityHelper.setPlaylistIcon(this, enqueueButton, ActivityHelper.isEnqueued(EpisodeHelper.isAudio(episode),episode.getKey()));
	    }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.playButton:
			if (episode != null) {
				ActivityHelper.playEpisode(this, episode);
			}
			break;
		case R.id.enqueueButton:
			if (episode != null) {
				// When the episode is not yet queued, it is enqueued into the playlist matching
				// its type, and a refresh follows only if a nonzero count comes back.
				boolean enqueued = ActivityHelper.isEnqueued(EpisodeHelper.isAudio(episode), episode.getKey());
				boolean needsRefresh = false;
				if (enqueued) {
					// Episode is already in the playlist => dequeue it
					ActivityHelper.processEpisodes(this, Collections.singletonList(episode.getKey()), false);
					needsRefresh = true;
				} else {
					// Episode needs to be added to the playlist
					needsRefresh = ActivityHelper.enqueueEpisodes(this, Collections.singletonMap(EpisodeHelper.getPlaylistType(episode), Collections.singletonList(episode))) != 0;
				}
				// The icon flips to the opposite of the earlier state only when something actually
				// changed.
				if (needsRefresh) {
					ActivityHelper.setPlaylistIcon(this, enqueueButton, !enqueued);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		boolean handled = false;
		switch (v.getId()) {
		case R.id.playButton:
			if (episode != null) {
				// Long-pressing play stops the current episode; the event counts as handled even
				// when no episode is loaded.
				PlayerHelper.stopEpisode(this, episode.getKey(), true);
			}
			handled = true;
			break;
		default:
			break;
		}
		return handled;
	}
}
