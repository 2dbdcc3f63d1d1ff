/*
 * Shows one playlist as a drag-sortable list of episodes. The subclass picks the playlist through
 * getPlaylistType, and every query, move and saved position is keyed on that choice.
 * onActivityCreated loads a cursor from PlaylistHelper into a PlaylistAdapter and wires three drag
 * helpers, each holding this fragment: drops reorder the playlist through PlaylistManager,
 * swipe-removals dequeue an episode, and drag scrolling takes its speed from the adapter. A tap
 * plays the episode, first trying a cast session when casting was enabled at creation, and
 * otherwise using the internal or an external player. clearCursor, run from onDestroy, detaches
 * the cursor and drops the adapter.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.mobeta.android.dslv.DragSortListView;
import com.velbero.podcast.addict.v2.PlaylistType;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.AbstractWorkerActivity;
import com.velbero.podcast.addict.v2.adapter.PlaylistAdapter;
import com.velbero.podcast.addict.v2.adapter.RowViewHolder;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.CastHelper;
import com.velbero.podcast.addict.v2.helpers.EpisodeHelper;
import com.velbero.podcast.addict.v2.helpers.PlayerHelper;
import com.velbero.podcast.addict.v2.helpers.PlaylistHelper;
import com.velbero.podcast.addict.v2.helpers.ShareHelper;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.PlaylistManager;

import java.util.Collections;
import java.util.List;

public abstract class BasePlaylistFragment extends ListFragment implements ListDataListener {

    /**
     * Assigned in onActivityCreated and null before then, which scrollToSavedPosition checks for.
     */
    protected ListView listView = null;
    /**
     * Package-private so DragSpeedListener can read its row count; rebuilt on every
     * onActivityCreated and set to null by clearCursor.
     */
    PlaylistAdapter adapter = null;
    private SwipeRefreshLayout swipeContainer = null;
    /**
     * Read once in onActivityCreated, so a change of the cast setting only takes effect when the
     * fragment is created again; onCastStateChanged does not update it.
     */
    private boolean castEnabled = false;
    /**
     * The three drag listeners are built with this fragment at construction, before any view
     * exists, and are only attached to the list in onActivityCreated.
     */
    private final DragSortListView.DropListener dragSortListener = new DragMoveListener(this);
    private final DragSortListView.RemoveListener removeListener = new DragRemoveListener(this);
    private final DragSortListView.DragScrollProfile dragScrollListener = new DragSpeedListener(this);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = getListView();
        // An adapter from a previous pass may still hold a cursor; clearCursor detaches it and
        // nulls the field before the new adapter is built.
        if (adapter != null) {
            clearCursor();
        }

        castEnabled = PodcastAddictApplication.getInstance().isCastEnabled();
        adapter = new PlaylistAdapter(getWorkerActivity(), getPlaylistType(), loadCursor());
        setListAdapter(adapter);
        // The refresh container from the layout is kept disabled, so the list has no
        // pull-to-refresh gesture.
        swipeContainer = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container);
        swipeContainer.setEnabled(false);
        // The cast requires playlist_fragment to declare the list as a DragSortListView; any other
        // ListView type throws ClassCastException here.
        DragSortListView dragSorter = (DragSortListView) getListView();
        registerForContextMenu(dragSorter);
        dragSorter.setItemsCanFocus(true);
        dragSorter.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        dragSorter.setDropListener(dragSortListener);
        dragSorter.setRemoveListener(removeListener);
        dragSorter.setDragScrollProfile(dragScrollListener);
        // Runs last, after the adapter is set, so the saved row can be selected.
        scrollToSavedPosition();
    }

    private AbstractWorkerActivity getWorkerActivity() {
        // Returns null when the host is not an AbstractWorkerActivity, and callers such as the
        // adapter, dequeueEpisode and the download actions receive that null as is.
        return this.getActivity() instanceof AbstractWorkerActivity ? (AbstractWorkerActivity) this.getActivity() : null;
    }

    public void scrollToSavedPosition() {
        // Scroll to last saved position
        int lastPlayed = ActivityHelper.getPlaylistPosition(getPlaylistType());
        // Position 0 is the top of the list, where it starts anyway, so only positive positions
        // scroll. Any exception from the list is swallowed so a stale position cannot break
        // creation.
        if (lastPlayed > 0) {
            try {
                if (listView != null) {
                    listView.setSelectionFromTop(lastPlayed, 0);
                }
            } catch (Exception e) {
                //ignored
            }
        }
    }

    public Cursor loadCursor() {
        return PlaylistHelper.getPlaylistCursor(getPlaylistType());
    }

    public void reloadAdapter(boolean notifyChange) {
        if (adapter != null) {
            // Queries this playlist again and hands the new cursor to the adapter; does nothing
            // once clearCursor has dropped the adapter.
            adapter.changeCursor(loadCursor());
            if (notifyChange) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.playlist_fragment, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on onActivityCreated having built the adapter, which the fragment lifecycle runs
        // before onResume.
        adapter.startProgressUpdates();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Each list item is a container whose first child carries the RowViewHolder tag; items
        // without a holder or episode are ignored.
        ViewGroup rootView = (ViewGroup) v;
        View row = rootView.getChildAt(0);
        RowViewHolder holder = (RowViewHolder) row.getTag();
        if (holder != null) {
            Episode episode = holder.episode;
            if (episode != null) {
                // Attempt to start a cast session                    
                boolean needInternalPlayer = true;
                if (castEnabled) {
                        VideoCastManager mCastMgr = PodcastAddictApplication.getCastManager(getActivity());
                        if (mCastMgr != null) {
                            try {
                                // Throws when no cast connection is usable, jumping to the catch
                                // blocks with needInternalPlayer still true. Otherwise the
                                // controller opens if the receiver already plays this episode's
                                // download URL, and if not the episode is cast.
                                mCastMgr.checkConnectivity();
                                // Are we already playing?
                                if (!TextUtils.isEmpty(episode.getDownloadUrl()) && (episode.getDownloadUrl().equals(mCastMgr.getRemoteMovieUrl()))) {
                                    // show the mini controllers

                                    CastHelper.openCastController(getActivity(),mCastMgr);
                                } else {
                                    // The episode's podcast is looked up by id and passed along
                                    // with it.
                                    CastHelper.castEpisode(getActivity(), episode, PodcastAddictApplication.getInstance().getPodcast(episode.getPodcastId()));
                                }
                                needInternalPlayer = false;
                                mCastMgr.clearContext(getActivity());
                            } catch (TransientNetworkDisconnectionException e) {
                                e.printStackTrace();
                                // Just catch and let the internal player operate
                            } catch (NoConnectionException e) {
                                e.printStackTrace();
                            }
                        }
                }
                if (needInternalPlayer) {
                    // An episode already playing just reopens the player screen. Otherwise a video
                    // playlist uses playEpisode, and an audio playlist uses playAtPosition or an
                    // external player, depending on the internal-player preference.
                    if (EpisodeHelper.isPlaying(episode.getKey())) {
                        ActivityHelper.startPlayer(getActivity(), episode, false, false, false);
                    } else {
                        if (getPlaylistType() == PlaylistType.PLAYLIST_VIDEO) {
                            PlayerHelper.playEpisode(getActivity(), episode);
                        } else {
                            if (AppPreferences.isInternalAudioPlayerEnabled()) {
                                PlayerHelper.playAtPosition(getActivity(), episode.getKey(), true);
                            } else {
                                PlayerHelper.playEpisodeExternally(getActivity(), episode);
                            }
                        }
                    }
                }
            }

        }
    }

    void dequeueEpisode(long episodeId) {
        // -1 is the no-episode marker DragRemoveListener passes for an out-of-range position.
        if (episodeId != -1) {
            Episode episode = PodcastAddictApplication.getInstance().getDatabase().getEpisodeById(episodeId);
            // An id missing from the database leaves the playlist untouched and shows no toast;
            // otherwise the toast names the episode's title.
            if (episode != null) {
                ActivityHelper.processEpisodes(getWorkerActivity(), Collections.singletonList(episodeId), false);
                ActivityHelper.showToast(getActivity(), getString(R.string.episodeDequeued, episode.getTitle()));
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the playlist's own list (android.R.id.list) gets this menu.
        if (v.getId() == android.R.id.list) {
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.playlist_contextual_menu, menu);
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            ViewGroup rootView = (ViewGroup) info.targetView;
            View row = rootView.getChildAt(0);
            RowViewHolder episodeViewHolder = (RowViewHolder) row.getTag();
            // The header shows the long-pressed episode's title; the holder comes from the first
            // child of the item, as in onListItemClick.
            menu.setHeaderTitle(episodeViewHolder.episode.getTitle());

            MenuItem downloadMenuItem = menu.findItem(R.id.downloadEpisode);
            ActivityHelper.updateDownloadMenuItem(getActivity(), downloadMenuItem, episodeViewHolder.episode);
            // Delete-and-dequeue is offered only for episodes that EpisodeHelper reports as
            // downloaded.
            menu.findItem(R.id.deleteAndDequeue).setVisible(EpisodeHelper.isEpisodeDownloaded(episodeViewHolder.episode, true));
            PlaylistType type = getPlaylistType();
            MenuItem moveToTop = menu.findItem(R.id.moveToTop);
            if (moveToTop != null) {
                moveToTop.setVisible(true);
                // The first row cannot move further up, so Move to top is hidden there.
                if (info.position == 0) {
                    moveToTop.setVisible(false);
                }
            }
            MenuItem moveToBottom = menu.findItem(R.id.moveToBottom);
            if (moveToBottom != null) {
                moveToBottom.setVisible(true);
                // Hidden on the last row: with 5 queued episodes, position 4 hides Move to bottom.
                if (info.position == PlaylistManager.getInstance().getSizeForType(type) - 1) {
                    moveToBottom.setVisible(false);
                }
            }
            MenuItem moveAfterNext = menu.findItem(R.id.moveAfterNextEpisode);
            if (moveAfterNext != null) {
                int currentPlaying = ActivityHelper.getPlaylistPosition(type);
                // Hidden for the current row and the row right after it; with current position 3,
                // rows 3 and 4 hide it.
                moveAfterNext.setVisible(info.position != currentPlaying && info.position != currentPlaying + 1);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context-menu selections reach every fragment, so only the one visible to the user
        // handles them and returns true. The others return false so the event can pass on.
        boolean fragmentOnTop = getUserVisibleHint();
        if (fragmentOnTop) {
            super.onContextItemSelected(item);
            final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            final int id = item.getItemId();
            ViewGroup rootView = (ViewGroup) info.targetView;
            View row = rootView.getChildAt(0);
            RowViewHolder episodeViewHolder = (RowViewHolder) row.getTag();

            switch (id) {
                case R.id.shareToExternalPlayer:
                    ShareHelper.releaseEpisode(getActivity(), episodeViewHolder.episode);
                    break;
                case R.id.resetProgress:
                    if (episodeViewHolder.episode != null) {
                        EpisodeHelper.resetEpisodePosition(episodeViewHolder.episode.getKey(), true);
                        onDataChanged();
                    }
                    break;
                case R.id.downloadEpisode:
                    // Only these two states act; any other download status makes the item do
                    // nothing.
                    switch (episodeViewHolder.episode.getDownloadStatus()) {
                        case NOT_DOWNLOADED:
                            ActivityHelper.toggleDownload(getWorkerActivity(), episodeViewHolder.episode);
                            break;
                        case DOWNLOAD_IN_PROGRESS:
                            ActivityHelper.confirmCancelDownloads(getWorkerActivity(), Collections.singletonList(episodeViewHolder.episode));
                            break;
                    }
                    break;
                case R.id.dequeue:
                    dequeueEpisode(episodeViewHolder.episode.getKey());
                    break;
                case R.id.deleteAndDequeue:
                    List<Episode> toDelete = Collections.singletonList(episodeViewHolder.episode);
                    ActivityHelper.deleteEpisodes(getWorkerActivity(), toDelete, false, true, false);
                    break;
                case R.id.moveToTop:
                    // Each reorder changes PlaylistManager first, then reloads the cursor so the
                    // list shows the new order, then scrolls the moved row to the top of the view.
                    PlaylistManager.getInstance().moveEpisode(info.position, 0, getPlaylistType());
                    reloadAdapter(false);
                    listView.setSelectionFromTop(0, 0);
                    break;
                case R.id.moveToBottom:
                    // Last index of this playlist, e.g. 4 for 5 episodes.
                    int bottom = PlaylistManager.getInstance().getSizeForType(getPlaylistType()) - 1;
                    PlaylistManager.getInstance().moveEpisode(info.position, bottom, getPlaylistType());
                    reloadAdapter(false);
                    listView.setSelectionFromTop(bottom, 0);
                    break;
                case R.id.moveAfterNextEpisode:
                    int currentPlaying = ActivityHelper.getPlaylistPosition(getPlaylistType());
                    // Taking an item from above the current one shifts the current one up a place,
                    // so the target is current itself; from below, the target is current + 1. With
                    // current 3, row 1 goes to 3 and lands right after the current episode, now at
                    // 2; row 6 goes to 4.
                    int newPosition = (info.position < currentPlaying) ? currentPlaying + 0 : currentPlaying + 1;
                    PlaylistManager.getInstance().moveEpisode(info.position, newPosition, getPlaylistType());
                    reloadAdapter(false);
                    listView.setSelectionFromTop(newPosition, 0);
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * Empty here; the episode count is not used by this class.
     */
    @Override
    public void setCurrentThreadPriority(int episodesCount) {
    }

    @Override
    public void onDataChanged() {
    }

    @Override
    public void clearCursor() {
        // The null check means repeated calls, from onActivityCreated and onDestroy, do nothing
        // after the first.
        if (adapter != null) {
            adapter.changeCursor(null);
            adapter = null;
        }
    }

    @Override
    public void onDestroy() {
        clearCursor();
        super.onDestroy();
    }

    /**
     * Empty in this class; castEnabled keeps the value read at creation.
     */
    public void onCastStateChanged(boolean castEnabled) {
    }

    /**
     * Passes a position change for the row with fromId to the adapter; ignored once the adapter is
     * cleared.
     */
    public void moveItem(long fromId, int fromPosition, int toPosition) {
        if (adapter != null) {
            adapter.onPlaybackUpdate(fromId, fromPosition, toPosition);
        }
    }

    /**
     * Selects the playlist that the cursor, saved position, moves and size checks all use.
     */
    protected abstract PlaylistType getPlaylistType();
}
