/*
 * Shows subscribed podcasts as a list, a grid or a large grid, chosen by the display-mode
 * preference, with pull-to-refresh and a per-podcast context menu. onAttach captures the host as
 * ActivityCallbacks and onCreateView inflates the layout. onActivityCreated then wires the list
 * and swipe layout and puts a cursor adapter over the worker activity's episode cursor.
 * Context-menu actions find the clicked row's PodcastStats and owning Podcast through the adapter,
 * then hand the work to the worker activity, the database or helpers. onDataChanged swaps in a
 * fresh cursor, while clearCursor detaches it and drops the adapter; onDestroy calls clearCursor.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.velbero.podcast.addict.v2.PlaylistType;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.ActivityCallbacks;
import com.velbero.podcast.addict.v2.activity.task.DownloadUnreadTask;
import com.velbero.podcast.addict.v2.activity.task.MarkCommentRangeReadTask;
import com.velbero.podcast.addict.v2.activity.task.MarkEpisodeIdsReadTask;
import com.velbero.podcast.addict.v2.activity.task.PodcastResetTask;
import com.velbero.podcast.addict.v2.adapter.AbstractPodcastCursorAdapter;
import com.velbero.podcast.addict.v2.adapter.GridEpisodeAdapter;
import com.velbero.podcast.addict.v2.adapter.ListEpisodeAdapter;
import com.velbero.podcast.addict.v2.database.CursorMapper;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.FlattrHelper;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.helpers.ShareHelper;
import com.velbero.podcast.addict.v2.model.MediaFile;
import com.velbero.podcast.addict.v2.model.PlaylistManager;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.model.PodcastStats;
import com.velbero.podcast.addict.v2.util.SwipeRefreshHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PodcastListFragment extends AbstractFragment implements ListDataListener {

    private final MenuItem menuItem = null;

    private AbsListView listView = null;
    private View mRootView = null;

    /**
     * Package-private so PodcastItemClickListener can read rows through it; null before
     * onActivityCreated and after clearCursor.
     */
    AbstractPodcastCursorAdapter adapter = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    /**
     * The host activity, set in onAttach; it serves as the swipe refresh listener and answers
     * refreshList and isSearching.
     */
    private ActivityCallbacks refreshListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Make sure that the owner Activity has implemented the required callback
        try {
            // A host that does not implement ActivityCallbacks fails here, when the fragment
            // attaches, rather than later on first use.
            refreshListener = (ActivityCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFeedRefreshListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        int layoutId;
        // Unknown modes fall to the grid layout here, but to the list adapter and a ListView cast
        // in onActivityCreated. The layout for each mode must therefore hold an android.R.id.list
        // of the class cast there.
        switch (AppPreferences.getPodcastDisplayMode()) {
            case LIST:
                layoutId = R.layout.podcast_list_fragment;
                break;
            case LARGE_GRID:
                layoutId = R.layout.podcast_large_grid_fragment;
                break;
            case GRID:
            default:
                layoutId = R.layout.podcast_grid_fragment;
                break;
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(layoutId, container, false);
        return mRootView;
    }

    /**
     * Needs mRootView from onCreateView and refreshListener from onAttach, so it can only run
     * after both.
     */
    private void initViews() {
        listView = (AbsListView) mRootView.findViewById(android.R.id.list);
        listView.setOnItemClickListener(new PodcastItemClickListener(this));

        swipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_container);
        // Follows the preference now; updateRefreshState and setRefreshing reapply it later.
        swipeRefreshLayout.setEnabled(AppPreferences.isPullToRefresh());
        swipeRefreshLayout.setOnRefreshListener(refreshListener);

        SwipeRefreshHelper.applyRefreshColors(swipeRefreshLayout);

        // Runs before the adapter is assigned in onActivityCreated.
        refreshListener.refreshList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();

        // This first cursor is the one the adapter starts with; onDataChanged later replaces it.
        Cursor cursor = getWorkerActivity().getEpisodeCursor();

        // Set adapter
        switch (AppPreferences.getPodcastDisplayMode()) {
            // Both grid modes share GridEpisodeAdapter; the cast holds only if the inflated
            // layout's list view is a GridView.
            case GRID:
            case LARGE_GRID:
                adapter = new GridEpisodeAdapter(getActivity(), this, cursor);
                ((GridView) listView).setAdapter(adapter);
                break;
            // The ListView cast matches the list layout chosen for LIST in onCreateView.
            case LIST:
            default:
                adapter = new ListEpisodeAdapter(getActivity(), this, cursor);
                ((ListView) listView).setAdapter(adapter);
                break;
        }

        // Long-pressing a row now calls onCreateContextMenu with the list as the view.
        registerForContextMenu(listView);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo ignoredMenuInfo) {
        // Only the podcast list gets this menu; other registered views get nothing.
        if (v.getId() == android.R.id.list) {
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.podcast_contextual_menu, menu);
            // position is the row index in the adapter, the same index onContextItemSelected uses
            // later.
            AdapterView.AdapterContextMenuInfo itemInfo = (AdapterView.AdapterContextMenuInfo) ignoredMenuInfo;
            PodcastStats podcastInfo = adapter.getEpisodeInfo(itemInfo.position);
            Podcast podcast = podcastInfo.getOwner();
            // Set Menu title
            menu.setHeaderTitle(PodcastHelper.getPodcastTitle(podcast));

            // Set dynamic behavior
            menu.findItem(R.id.deleteEpisodes).setVisible(podcastInfo.getErrors() > 0);

            // Shown only when the internal player and playlist are enabled and the played count is
            // above zero. The YouTube branch below can still hide it.
            menu.findItem(R.id.enqueueUnread).setVisible(AppPreferences.isInternalAudioPlayerEnabled() && AppPreferences.isPlaylistEnabled() && podcastInfo.getPlayed() > 0);

            // Virtual is checked first, so the restricted rules apply only to podcasts that are
            // not virtual.
            if (podcast.isVirtual()) {
                menu.findItem(R.id.resetPodcast).setVisible(false);
                menu.findItem(R.id.downloadUnread).setVisible(false);
                menu.findItem(R.id.updateComments).setVisible(false);
                menu.findItem(R.id.markCommentsRead).setVisible(false);
                menu.findItem(R.id.homePageVisit).setVisible(false);
                menu.findItem(R.id.sharePodcast).setVisible(false);
                menu.findItem(R.id.shop).setVisible(false);
            } else if (PodcastHelper.isYoutubePodcast(podcast)) {
                // For YouTube podcasts, download, comment and enqueue actions are hidden, while
                // reset, homepage, share and shop stay as set above.
                menu.findItem(R.id.downloadUnread).setVisible(false);
                menu.findItem(R.id.updateComments).setVisible(false);
                menu.findItem(R.id.markCommentsRead).setVisible(false);
                menu.findItem(R.id.enqueueUnread).setVisible(false);
            }

            // Runs after the visibility branches and for virtual podcasts too, so nothing above
            // overrides what it sets on the menu.
            MediaFile flattrItem = application.getMediaFile(podcast.getTeamId());
            ActivityHelper.updateShopMenuItem(this.getActivity(), menu, flattrItem, podcast);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // The superclass result is ignored; this method returns true, so every item is treated as
        // handled.
        super.onContextItemSelected(menuItem);
        // Information about the item where the context menu has been called
        AdapterView.AdapterContextMenuInfo itemInfo = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
        // Same row lookup as in onCreateContextMenu, so both act on the same podcast.
        PodcastStats podcastInfo = adapter.getEpisodeInfo(itemInfo.position);
        Podcast podcast = podcastInfo.getOwner();

        switch (menuItem.getItemId()) {
            case R.id.podcastDescription: {
                if (getWorkerActivity() != null) {
                    // A fresh cursor is mapped to the podcast ids with the clicked position.
                    // Its order must match the adapter's rows, or a different podcast opens.
                    ActivityHelper.openPodcastDescription(getActivity(), CursorMapper.readIds(getWorkerActivity().getEpisodeCursor()), itemInfo.position);
                }
            }
            break;
            case R.id.updateComments: {
                // All episodes of the podcast are passed to the worker activity for a comment
                // refresh.
                List subscribedInstanceIds = application.getDatabase().getEpisodesOfPodcast(podcast.getKey());
                getWorkerActivity().refreshEpisodeComments(subscribedInstanceIds);
            }
            break;

            case R.id.enqueueUnread:

                // Holds at most two entries, one per playlist type, and only for non-empty lists.
                Map<PlaylistType, List<Long>> episodesList = new HashMap<>(2);
                List<Long> audioEpisodes = PodcastAddictApplication.getInstance().getDatabase().getEpisodeIdsForPlaylist(podcast.getKey(), PlaylistType.PLAYLIST_AUDIO,
                        false);
                if (audioEpisodes != null && !audioEpisodes.isEmpty()) {
                    // Ids already in the audio playlist are removed, so only new episodes get
                    // enqueued.
                    audioEpisodes.removeAll(PlaylistManager.getInstance().getPlaylist(PlaylistType.PLAYLIST_AUDIO));
                    episodesList.put(PlaylistType.PLAYLIST_AUDIO, audioEpisodes);
                }
                List<Long> videoEpisodes = PodcastAddictApplication.getInstance().getDatabase().getEpisodeIdsForPlaylist(podcast.getKey(), PlaylistType.PLAYLIST_VIDEO,
                        false);
                if (videoEpisodes != null && !videoEpisodes.isEmpty()) {
                    // Same filtering as for audio, against the video playlist.
                    videoEpisodes.removeAll(PlaylistManager.getInstance().getPlaylist(PlaylistType.PLAYLIST_VIDEO));
                    episodesList.put(PlaylistType.PLAYLIST_VIDEO, videoEpisodes);
                }

                if (!audioEpisodes.isEmpty() || !videoEpisodes.isEmpty()) {
                    getWorkerActivity().enqueueEpisodes(episodesList, false);

                    // Counts after filtering. For example, 3 audio ids with 1 already queued and
                    // no video ids enqueue 2, so the toast reads the plural form for 2.
                    int nbEnqueued = audioEpisodes.size() + videoEpisodes.size();

                    // Display confirmation dialog box
                    final String string;
                    if (nbEnqueued == 0) {
                        string = getString(R.string.noEnqueuedEpisode);
                    } else {
                        string = getResources().getQuantityString(R.plurals.enqueuedEpisodes, nbEnqueued, nbEnqueued);
                    }

                    ActivityHelper.showToast(getActivity(), string);
                } else if (!AppPreferences.isSmartPlaylistStreamingEnabled()) {
                    boolean toast = !PodcastAddictApplication.getInstance().getDatabase().getEpisodeIdsForPlaylist(podcast.getKey(), PlaylistType.PLAYLIST_AUDIO, true).isEmpty();
                    // The video query runs only when the audio query found nothing, because of the
                    // short-circuit on !toast.
                    toast |= !toast && !PodcastAddictApplication.getInstance().getDatabase().getEpisodeIdsForPlaylist(podcast.getKey(), PlaylistType.PLAYLIST_VIDEO, true).isEmpty();
                    if (toast) {
                        ActivityHelper.showToast(this.getActivity(), getString(R.string.enqueueUnreadWarnStreamingSetting));
                    }
                }

                break;

            case R.id.homePageVisit: {
                ActivityHelper.openUrlInBrowser(this.getActivity(), podcast.getHomepage(), false);
            }
            break;

            case R.id.downloadUnread: {

                // Retrieve unread ids
                List<Long> unreadItemIds = PodcastAddictApplication.getInstance().getDatabase().getUnseenNotDownloadedEpisodes(podcast.getKey());

                // The confirm dialog runs DownloadUnreadTask on the unseen, not-downloaded ids,
                // with null title and message.
                getWorkerActivity().showConfirmDialog(new DownloadUnreadTask(podcast.getKey()), unreadItemIds, null, null, false);
            }
            break;

            case R.id.refreshPodcast:
                getWorkerActivity().updatePodcast(podcast);
                break;

            case R.id.markCommentsRead:
                // Counting first avoids opening a dialog when there is nothing unread; the last
                // dialog argument says whether more than one comment is unread.
                long nbUnreadComments = application.getDatabase().countNewCommentsOfPodcast(podcast.getKey());
                if (nbUnreadComments > 0) {
                    getWorkerActivity().showConfirmDialog(new MarkCommentRangeReadTask(), Collections.singletonList(podcast.getKey()), getString(R.string.markAllRead),
                            getString(R.string.confirmPodcastCommentsRead) + " '" + podcast.getTitle() + "' " + getString(R.string.confirmEpisodeReadSuffix),
                            nbUnreadComments > 1);
                } else {
                    ActivityHelper.showToast(getActivity(), getString(R.string.noCommentMarkedRead));
                }
                break;
            case R.id.unsubscribe: {
                StringBuilder sb = new StringBuilder();
                sb.append(getString(R.string.confirmPodcastUnregister)).append(" '").append(podcast.getTitle()).append("'?\n")
                        .append(getString(R.string.podcastDeletionWarning));
                // PodcastResetTask(true) unsubscribes; the reset case below uses the same task
                // with false.
                getWorkerActivity().showConfirmDialog(new PodcastResetTask(true), Collections.singletonList(podcast.getKey()), getString(R.string.unregistration),
                        sb.toString(), true);
            }
            break;
            case R.id.resetPodcast: {
                StringBuilder sb = new StringBuilder();
                sb.append(getString(R.string.confirmPodcastReset)).append(" '").append(podcast.getTitle()).append("'?\n")
                        .append(getString(R.string.podcastResetWarning));
                getWorkerActivity().showConfirmDialog(new PodcastResetTask(false), Collections.singletonList(podcast.getKey()), getString(R.string.reset) + "...",
                        sb.toString(), true);
            }
            break;
            case R.id.copyPodcastUrl: {
                ActivityHelper.copyToClipboard(this.getActivity(), podcast.getFeedUrl());
            }
            break;
            case R.id.sharePodcast: {
                ShareHelper.sharePodcast(this.getActivity(), podcast);
            }
            break;
            case R.id.markRead: {
                // Counts the podcast's episodes with the seen flag set to true; zero shows a toast
                // instead of a dialog.
                long nbUnread = application.getDatabase().countEpisodesBySeenOfPodcast(podcast.getKey(), true);
                if (nbUnread > 0) {
                    getWorkerActivity().showConfirmDialog(new MarkEpisodeIdsReadTask(true), Collections.singletonList(podcast.getKey()),
                            getString(R.string.markReadDialogTitle), getString(R.string.confirmEpisodeReadPrefix) + " " + "'" + PodcastHelper.getPodcastTitle(podcast) + "' "
                                    + getString(R.string.confirmEpisodeReadSuffix), nbUnread > 1);
                } else {
                    ActivityHelper.showToast(getActivity(), getString(R.string.noEpisodeMarkedRead));
                }
            }
            break;
            case R.id.settings: {
                ActivityHelper.openPodcastPreferences(getActivity(), podcast.getKey());
            }
            break;
            case R.id.shop:
                FlattrHelper.flattrPodcast(this.getActivity(), podcast);
                break;
            case R.id.deleteEpisodes: {
                ActivityHelper.confirmPodcastDeletion(getWorkerActivity(), podcast, false);
                // The list reloads right after confirmPodcastDeletion returns.
                onDataChanged();
            }
            break;
            default:
                break;
        }

        return true;
    }

    /**
     * A priority above 100 turns fast scroll on: 150 enables it, 100 disables it. The call does
     * nothing before the list view exists.
     */
    @Override
    public void setCurrentThreadPriority(int priority) {
        if (listView != null) {
            listView.setFastScrollEnabled(priority > 100);
        }
    }

    /**
     * The swipe state is updated first. The cursor swap runs only with a worker activity, and then
     * needs a non-null adapter.
     */
    @Override
    public void onDataChanged() {
        updateRefreshState();

        if (this.workerActivity != null) {
            // Only the list adapter shows dates in a format that must be refreshed before the new
            // cursor binds.
            if (adapter instanceof ListEpisodeAdapter) {
                ((ListEpisodeAdapter) adapter).updateDateFormat();
            }

            adapter.changeCursor(workerActivity.getEpisodeCursor());
        }

    }

    @Override
    public void clearCursor() {
        // Guarded so repeated calls are harmless; afterwards adapter is null until
        // onActivityCreated runs again.
        if (adapter != null) {
            adapter.changeCursor(null);
            adapter = null;
        }
    }

    @Override
    public void onDestroy() {
        // The cursor is detached before the superclass tears the fragment down.
        clearCursor();

        super.onDestroy();
    }

    /**
     * With pull-to-refresh off, the spinner is forced off. Otherwise it mirrors whether the host
     * is searching.
     */
    private void updateRefreshState() {
        if (swipeRefreshLayout != null) {
            boolean enabled = AppPreferences.isPullToRefresh();
            swipeRefreshLayout.setEnabled(enabled);
            if (!enabled) {
                swipeRefreshLayout.setRefreshing(false);
            } else {
                boolean isSearching = refreshListener.isSearching();
                swipeRefreshLayout.setRefreshing(isSearching);
            }
        }
    }

    /**
     * Does nothing when the layout is missing or pull-to-refresh is off. The swipe gesture is
     * disabled while the spinner shows and enabled again when it stops.
     */
    public void setRefreshing(boolean refreshing) {
        if (swipeRefreshLayout != null && AppPreferences.isPullToRefresh()) {
            swipeRefreshLayout.setRefreshing(refreshing);
            if (refreshing) {
                // Disable pull to refresh while refreshing
                swipeRefreshLayout.setEnabled(false);
            } else {
                swipeRefreshLayout.setEnabled(true);
            }
        }
    }

    /**
     * Returns null before initViews has run.
     */
    public AbsListView getListView() {
        return listView;
    }
}
