/*
 * Shows the host activity's episode cursor as a list or a grid, depending on the display-mode
 * preference, and builds the long-press menu for each episode. The host activity is used in two
 * roles: as ActivityCallbacks for refresh and search state, and as the worker activity that
 * supplies the cursor and runs confirmations. Views are set up in onActivityCreated, after
 * onCreateView has inflated the layout. Taps go to EpisodeItemClickListener, which reads the
 * package-private listView and adapter. When the host reports new data, onDataChanged swaps in the
 * new cursor. The confirmation for marking older episodes read calls markEpisodesRead, either
 * directly or from MarkOlderReadClickListener.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.velbero.podcast.addict.v2.DisplayMode;
import com.velbero.podcast.addict.v2.PlaylistType;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.AbstractActivity;
import com.velbero.podcast.addict.v2.activity.AbstractEpisodeListActivity;
import com.velbero.podcast.addict.v2.activity.ActivityCallbacks;
import com.velbero.podcast.addict.v2.activity.EpisodeListActivity;
import com.velbero.podcast.addict.v2.activity.task.EpisodeUpdateTask;
import com.velbero.podcast.addict.v2.activity.task.MarkCommentIdsReadTask;
import com.velbero.podcast.addict.v2.adapter.AbstractEpisodeAdapter;
import com.velbero.podcast.addict.v2.adapter.EpisodeListAdapter;
import com.velbero.podcast.addict.v2.adapter.EpisodeGridAdapter;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.EpisodeHelper;
import com.velbero.podcast.addict.v2.helpers.EventBroadcaster;
import com.velbero.podcast.addict.v2.helpers.FlattrHelper;
import com.velbero.podcast.addict.v2.helpers.ShareHelper;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.MediaFile;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.model.PlaylistManager;
import com.velbero.podcast.addict.v2.util.StorageHelper;
import com.velbero.podcast.addict.v2.util.SwipeRefreshHelper;

import java.util.Collections;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class EpisodeListFragment extends AbstractFragment implements ListDataListener {

	/**
	 * Either a ListView or a GridView, depending on the layout chosen in onCreateView;
	 * setupAdapter casts it to match.
	 */
	AbsListView listView = null;
	private View rootView = null;
	/**
	 * Set to null by clearCursor, so the methods that touch it after destruction check for null
	 * first.
	 */
	AbstractEpisodeAdapter adapter = null;
	private SwipeRefreshLayout swipeRefresh = null;
	/**
	 * Episode remembered when the share submenu opens, because items in a submenu arrive without
	 * context menu info.
	 */
	private Episode selectedEpisode = null;
	private ActivityCallbacks activityListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The host activity must implement ActivityCallbacks. If it does not, attaching fails
			// at once with a ClassCastException that names the activity.
			activityListener = (ActivityCallbacks) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(
					activity.toString()
							+ " must implement OnFeedRefreshListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Grid is the fallback layout when the display mode matches none of the cases.
		int layoutId = R.layout.episode_grid_fragment;
		switch (AppPreferences.getEpisodeDisplayMode()) {
		case LIST:
			layoutId = R.layout.episode_list_fragment;
			break;
		case GRID:
			layoutId = R.layout.episode_grid_fragment;
			break;
		case LARGE_GRID:
			layoutId = R.layout.episode_large_grid_fragment;
			break;
		default:
			break;
		}

		// attachToRoot is false because the fragment manager adds the returned view itself.
		rootView = inflater.inflate(layoutId, container, false);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initializes the fields containing the references to the different
		// views' components
		// and the episodes related data
		initViews();

		// Initialize adapter
		setupAdapter();

		// initViews must run before setupAdapter, because setupAdapter casts listView, and both
		// need the view made in onCreateView. The context menu is registered on the same view,
		// whose id onCreateContextMenu checks.
		registerForContextMenu(listView);
	}

	private void setupAdapter() {
		DisplayMode displayMode = AppPreferences.getEpisodeDisplayMode();
		switch (displayMode) {
		// Any unlisted mode falls in with LIST. The layout must then hold a ListView, or the cast
		// below fails.
		case LIST:
		default:
			adapter = new EpisodeListAdapter((AbstractActivity) getActivity(),
					this, getWorkerActivity().getEpisodeCursor());
			((ListView) listView).setAdapter(adapter);
			break;
		case GRID:
		// Both grid modes share one adapter class and differ only by layout.
		case LARGE_GRID:
			adapter = new EpisodeGridAdapter(
					(AbstractActivity) getActivity(), this,
					getWorkerActivity().getEpisodeCursor());
			((GridView) listView).setAdapter(adapter);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		reloadAdapter();

	}

	/**
	 * Redraws rows from the current cursor, for example after returning to the fragment; the
	 * adapter must not have been cleared yet.
	 */
	public void reloadAdapter() {
		adapter.notifyDataSetChanged();
	}

	private void initViews() {
		// Initialize Views
		listView = (AbsListView) rootView.findViewById(android.R.id.list);
		// CHOICE_MODE_NONE makes row taps open the episode instead of toggling a selection.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
		}
		listView.setOnItemClickListener(new EpisodeItemClickListener(this));

		swipeRefresh = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_container);
		swipeRefresh.setEnabled(AppPreferences.isPullToRefresh());
		// The activity gets pull-to-refresh events, so onAttach must already have run.
		swipeRefresh.setOnRefreshListener(activityListener);
		SwipeRefreshHelper.applyRefreshColors(swipeRefresh);

		// Asks the host to load the list right away; the data then comes back through
		// onDataChanged.
		activityListener.refreshList();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Menus for other registered views get no episode items.
		if (v.getId() == android.R.id.list) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			Episode episode = adapter.getEpisodeAt(info.position);
			getActivity().getMenuInflater().inflate(
					R.menu.episodes_contextual_menu, menu);
			menu.setHeaderTitle(episode.getTitle());

			MenuItem item = menu.findItem(R.id.markReadUnRead);
			if (episode.isSeen()) {
				item.setTitle(getString(R.string.menu_mark_unread));
			} else {
				item.setTitle(getString(R.string.menu_mark_read));
			}

			item = menu.findItem(R.id.resetProgress);
			// Reset is offered only for an episode with a known length and a saved position past
			// 1.
			item.setVisible((episode.getDuration() > 0)
					&& (episode.getPositionToResume() > 1));

			item = menu.findItem(R.id.downloadEpisode);
			ActivityHelper.updateDownloadMenuItem(getActivity(), item, episode);

			item = menu.findItem(R.id.flagFavorite);
			if (episode.isFavorite()) {
				item.setTitle(getString(R.string.unflag_favorite));
			} else {
				item.setTitle(getString(R.string.flag_favorite));
			}

			item = menu.findItem(R.id.playEpisode);
			if (TextUtils.isEmpty(episode.getMimeType())) {
				item.setVisible(false);
			} else {
				item.setVisible(true);
				// The title switches to pause while this episode is the one playing.
				if (EpisodeHelper.isPlaying(episode.getKey())) {
					item.setTitle(getString(R.string.pauseEpisode));
				} else {
					item.setTitle(getString(R.string.playEpisode));
				}
			}

			// The same downloaded check controls the delete item, the virtual-episode cleanup
			// below and file sharing further down.
			boolean canDeleteEpisode = EpisodeHelper.isEpisodeDownloaded(episode, true);
			item = menu.findItem(R.id.deleteEpisode);
			item.setVisible(canDeleteEpisode);

			// Building the menu can also delete the episode and show a toast, when isVirtual is
			// set and the episode counts as not downloaded.
			if (episode.isVirtual() && !canDeleteEpisode) {
				ActivityHelper.showToast(getActivity(),
						getActivity().getString(R.string.virtualEpisodeAlreadyDeleted));
				ActivityHelper.deleteEpisodes(getActivity(),Collections.singletonList(episode), false, true, false);
			}

			item = menu.findItem(R.id.homePageVisit);
			item.setVisible(!TextUtils.isEmpty(episode.getLink()));

			item = menu.findItem(R.id.updateComments);
			boolean canUpdate = !TextUtils.isEmpty(episode.getCommentRssUrl());
			item.setVisible(canUpdate);

			item = menu.findItem(R.id.markCommentsRead);
			boolean canMarkCommentRead = !TextUtils.isEmpty(episode.getCommentRssUrl());
			item.setVisible(canMarkCommentRead);

			if (AppPreferences.isPlaylistEnabled()) {
				PlaylistManager playlistManager = PlaylistManager.getInstance();
				// The playlist is picked by whether the episode belongs to the audio playlist
				// type.
				boolean isQueued = playlistManager.containsInType(
						EpisodeHelper.getPlaylistType(episode) == PlaylistType.PLAYLIST_AUDIO, episode.getKey());
				item = menu.findItem(R.id.dequeue);
				// Enqueue and dequeue are never shown together, and neither is shown for an
				// episode that cannot be streamed.
				item.setVisible(isQueued && ActivityHelper.isStreamable(episode));
				item = menu.findItem(R.id.enqueue);
				item.setVisible(!isQueued && ActivityHelper.isStreamable(episode));
			} else {
				item = menu.findItem(R.id.dequeue);
				item.setVisible(false);
				item = menu.findItem(R.id.enqueue);
				item.setVisible(false);
			}
			item = menu.findItem(R.id.updateEpisodeContent);
			item.setVisible(!episode.isVirtual());

			Podcast podcast = PodcastAddictApplication.getInstance().getPodcast(
					episode.getPodcastId());
			MediaFile mediaFile = null;
			if (podcast != null) {
				// The media file stays null when the podcast is not known to the application.
				mediaFile = PodcastAddictApplication.getInstance()
						.getMediaFile(podcast.getTeamId());
			}
			ActivityHelper
					.updateShopMenuItem(getActivity(), menu, mediaFile, podcast);

			boolean canShareFile = !TextUtils.isEmpty(episode.getDownloadUrl());
			// Sharing the file needs a non-empty download URL and a downloaded episode.
			canShareFile &= canDeleteEpisode;
			item = menu.findItem(R.id.shareEpisodeFile);
			item.setVisible(canShareFile);

			item = menu.findItem(R.id.shareToExternalPlayer);
			item.setVisible(!TextUtils.isEmpty(episode.getDownloadUrl()));

			item = menu.findItem(R.id.markOlderEpisodesRead);
			// Marking older episodes read is offered only inside EpisodeListActivity.
			boolean canMarkOlderRead = getActivity() instanceof EpisodeListActivity;
			item.setVisible(canMarkOlderRead);
		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		super.onContextItemSelected(item);
		int itemId = item.getItemId();
		Episode episode = null;
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// Example: choosing Share first stores selectedEpisode; a later pick from its submenu
		// arrives here without menu info and uses that stored episode.
		if (menuInfo == null) {// sub menu item
			episode = selectedEpisode;
		} else {
			episode = adapter.getEpisodeAt(menuInfo.position);
		}

		switch (itemId) {
		case R.id.flagFavorite:
			// The negated favorite flag is passed on. The episode cached under the same key then
			// gets this object's favorite value.
			EpisodeHelper.setEpisodesHidden(getActivity(),Collections.singletonList(episode), !episode.isFavorite(),
					true);
			EpisodeHelper.getEpisode(episode.getKey()).setFavorite(episode.isFavorite());
			break;
		case R.id.playEpisode:
			ActivityHelper.playEpisode(getWorkerActivity(), episode);
			break;
		case R.id.downloadEpisode:
			// A tap starts a download when none exists and offers to cancel one in progress; other
			// states do nothing.
			switch (episode.getDownloadStatus()) {
			case NOT_DOWNLOADED:
				ActivityHelper.toggleDownload(getWorkerActivity(), episode);
				break;
			case DOWNLOAD_IN_PROGRESS:
				ActivityHelper.confirmCancelDownloads(getWorkerActivity(), Collections.singletonList(episode));
				break;
			default:
				break;
			}
			break;
		case R.id.deleteEpisode:
			ActivityHelper.confirmEpisodeDeletion(getWorkerActivity(), episode, false, false);
			break;
		case R.id.enqueue:
			ActivityHelper.enqueueEpisodes(getWorkerActivity(), Collections.singletonMap(EpisodeHelper.getPlaylistType(episode),Collections.singletonList(episode)));
			break;
		case R.id.dequeue:
			ActivityHelper.processEpisodes(getWorkerActivity(), Collections.singletonList(episode.getKey()), false);
			break;
		case R.id.markReadUnRead:
			EpisodeHelper.markEpisodeReadAsync(getActivity(),episode,
					!episode.isSeen(), true);
			break;
		case R.id.resetProgress:
			if (episode != null) {
				EpisodeHelper.resetEpisodePosition(episode.getKey(),true);
				EventBroadcaster.resetEpisodeProgress(getActivity());
			}
			break;
		case R.id.homePageVisit:
			ActivityHelper.openUrlInBrowser(getActivity(), episode.getLink(), false);
			break;
		case R.id.updateComments:
			getWorkerActivity().refreshEpisode(episode);
			break;
		case R.id.markCommentsRead:
			getWorkerActivity().showConfirmDialog(new MarkCommentIdsReadTask(), Collections.singletonList(episode.getKey()), 
					getString(R.string.markAllRead)+"...", getString(R.string.confirmEpisodeCommentsRead), true);
			break;
		case R.id.share:
			// Kept for the share sub menu, which has no menu info of its own
			selectedEpisode = EpisodeHelper.getEpisode(episode.getKey());
			break;
		case R.id.shareToExternalPlayer:
			ShareHelper.releaseEpisode(getActivity(), episode);
			break;
		case R.id.shop:
			FlattrHelper.flattrEpisode(getActivity(), episode);
			break;
		case R.id.markOlderEpisodesRead:
			if (episode != null) {
				PodcastAddictApplication app = PodcastAddictApplication
						.getInstance();
				// The count decides the path. Zero shows a toast. One marks the episode at once.
				// More than one first asks for confirmation, for example showing 3 in the dialog,
				// and Yes then calls markEpisodesRead with 3.
				int count = (int) app.getDatabase().countEpisodesSeenBefore(episode.getPodcastId(), episode.getPubDate());
				if (count == 0) {
					ActivityHelper.showToast(getActivity(), getActivity().getString(R.string.noEpisodeMarkedRead));
				} else if (count == 1) {
					markEpisodesRead(episode, count);
				} else {
					AlertDialog dialog = new AlertDialog.Builder(getActivity())
							.setTitle(getActivity().getString(R.string.markReadTitle))
							.setIcon(android.R.drawable.ic_dialog_info)
							.setMessage(getActivity().getString(R.string.confirmMarkOlderEpisodesRead, count))
							.setPositiveButton(
									getActivity().getString(R.string.yes),
									new MarkOlderReadClickListener(this, episode, count))
							.setNegativeButton(
									getActivity().getString(R.string.no),
									new CancelClickListener(this))
							.create();
					dialog.show();
				}
			} else {
				ActivityHelper.showToast(getActivity(), getActivity().getString(R.string.noEpisodeMarkedRead));
			}
			break;
		case R.id.updateEpisodeContent:
			getWorkerActivity().showConfirmDialog(new EpisodeUpdateTask(), Collections.singletonList(episode.getKey()), null, null, false);
			break;
		case R.id.shareEpisodeFile:
			PodcastAddictApplication application = PodcastAddictApplication
					.getInstance();
			ShareHelper.shareFile(getActivity(), getString(R.string.share),
					episode.getTitle(), ShareHelper.buildEpisodeText(episode), StorageHelper.getEpisodeFile(
							application.getPodcast(episode.getPodcastId()), episode).getAbsolutePath());
			break;
		case R.id.shareEpisodeURL:
			ShareHelper.shareEpisode(getActivity(), episode);
			break;
		case R.id.shareEpisodeDescriptionAsText:
			ShareHelper.shareEpisodeContent(getActivity(), episode, false);
			break;
		case R.id.shareEpisodeDescriptionAsHTML:
			ShareHelper.shareEpisodeContent(getActivity(), episode, true);
			break;
		case R.id.copyEpisodeUrl:
			ActivityHelper.copyToClipboard(getActivity(), EpisodeHelper.getEpisodeUrl(episode));
			break;
		default:
			break;
		}

		// Every item counts as handled, including ids not listed above.
		return true;
	}

	/**
	 * Does nothing for a null episode. The count is used only for the toast, so 0 or less reports
	 * that nothing was marked, while the marking itself still runs.
	 */
	final void markEpisodesRead(Episode episode, int count) {
		if (episode != null) {
			EpisodeHelper.markOlderEpisodesReadAsync(episode);
			if (count > 0) {
				EventBroadcaster.markEpisodeRead(getActivity(), -1L);
				ActivityHelper.showToast(
						getActivity(),
						getActivity().getResources().getQuantityString(
								R.plurals.episodesMarkRead, count,
								count));
			} else {
				ActivityHelper.showToast(getActivity(), getActivity().getString(R.string.noEpisodeMarkedRead));
			}
		}
	}

	/**
	 * Called to handle ListView optimization regarding Fast Scroll
	 * 
	 */
	@Override
	public void setCurrentThreadPriority(int delayMillis) {
		if (listView != null) {
			// Fast scroll is on only for delays above 50: 51 turns it on, 50 turns it off.
			listView.setFastScrollEnabled(delayMillis > 50);
		}
	}

	@Override
	public void onDataChanged() {
		// Swipe state follows the preference and search state before the new data is shown.
		updateSwipeRefresh();
		if (workerActivity != null) {
			if (workerActivity instanceof AbstractEpisodeListActivity) {
				// The filter text is set before the cursor swap, so the new rows are drawn already
				// filtered.
				adapter.setFilterText(((AbstractEpisodeListActivity) workerActivity).getSearchQuery());
			}
			if (adapter instanceof EpisodeListAdapter) {
				((EpisodeListAdapter) adapter).resetState();
			}
			// Requires a live adapter, so this must not run after clearCursor.
			adapter.changeCursor(workerActivity.getEpisodeCursor());
		}
	}

	@Override
	public void clearCursor() {
		// Safe to call more than once; after the first call there is no adapter left to clear.
		if (adapter != null) {
			adapter.changeCursor(null);
			adapter = null;
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setActionModeEnabled(boolean enable) {
		if (enable) {
			// Any mode other than none makes EpisodeItemClickListener toggle checks instead of
			// opening episodes.
			listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
			listView.startActionMode(new EpisodeActionModeCallback(this));
		} else {
			// Disabling only resets the choice mode; it does not end an action mode that was
			// already started.
			listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
		}
		if (adapter != null) {
			adapter.setSelectionMode(enable);
		}
	}

	@Override
	public void onDestroy() {
		clearCursor();
		super.onDestroy();
	}

	private void updateSwipeRefresh() {
		if (swipeRefresh != null) {			
			boolean enable = AppPreferences.isPullToRefresh();
			swipeRefresh.setEnabled(enable);
			// With pull-to-refresh off, the spinner is always hidden; otherwise it shows while the
			// host is searching.
			if (!enable) {
				swipeRefresh.setRefreshing(false);
			} else {
				swipeRefresh.setRefreshing(activityListener.isSearching());
			}
		}
	}

	public void setRefreshing(boolean refreshing) {
		if (swipeRefresh != null && AppPreferences.isPullToRefresh()) {			
			swipeRefresh.setRefreshing(refreshing);
			// The gesture is disabled while refreshing is on, so a second pull cannot start until
			// refreshing is set back to false.
			swipeRefresh.setEnabled(!refreshing);			
		}
	}
	
	public void refreshEpisodeItem(long episodeId, int p, int size) {
		if (adapter != null) {
			// The views are redrawn only when the adapter reports that its current-episode state
			// changed.
			if (adapter.setCurrentEpisode(episodeId,p,size)) {
				listView.invalidateViews();
				adapter.notifyDataSetChanged();
			}
		}
	}

	public AbsListView getListView() {
		return listView;
	}
}
