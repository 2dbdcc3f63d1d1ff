/*
 * Lists the discoverable podcasts of one PlaylistType, narrowed by a CategoryType filter, with a
 * per-podcast context menu. The type travels in the fragment arguments under "type" and is read
 * back in onCreate. Each time the list loads it runs a new database query through
 * getDiscoverCursor instead of using the host's episode cursor. Here subscribe and unsubscribe
 * only set the flag on the Podcast object and log it. The base class's getCheckedPodcasts decides
 * which podcasts are passed to them.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.velbero.podcast.addict.v2.CategoryType;
import com.velbero.podcast.addict.v2.PlaylistType;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.AbstractWorkerActivity;
import com.velbero.podcast.addict.v2.activity.DiscoverPodcastActivity;
import com.velbero.podcast.addict.v2.activity.task.SinglePodcastRefreshTask;
import com.velbero.podcast.addict.v2.adapter.DiscoverEpisodeListAdapter;
import com.velbero.podcast.addict.v2.adapter.RegisteredPodcastAdapter;
import com.velbero.podcast.addict.v2.adapter.RegisteredPodcastViewHolder;
import com.velbero.podcast.addict.v2.database.CursorMapper;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.FlattrHelper;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.helpers.ShareHelper;
import com.velbero.podcast.addict.v2.model.MediaFile;
import com.velbero.podcast.addict.v2.model.Podcast;

import java.util.Collections;

/**
 * This class displays the list of the discoverable podcasts of given PlaylistType
 */
public class DiscoverPodcastListFragment extends AbstractPodcastListFragment {
    
    /**
     * Null until onCreate reads the arguments; setFilter checks it to avoid querying before that.
     */
    private PlaylistType podcastType; 
    private CategoryType filter = CategoryType.NONE;

    /**
     * Method to call in order to create a new instance of this fragment
     */
    public static Fragment newInstance(PlaylistType playlistType) {
        // Only instances built here have the "type" argument, so onCreate fails with a null Bundle
        // if the fragment is created any other way.
        Fragment fragment = new DiscoverPodcastListFragment();
        Bundle args = new Bundle();
        args.putSerializable("type", playlistType);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        podcastType = (PlaylistType) getArguments().getSerializable("type");
    }

    @Override
    protected RegisteredPodcastAdapter createAdapter() {
        // Queries with the current filter, so a filter set silently before this point is already
        // used by the first load.
        adapter =  new DiscoverEpisodeListAdapter(this, getWorkerActivity(), getActivity(), listView, getDiscoverCursor(), true);
        return adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // notifyDiscoverActivity always returns false here, so this passes false to setRefreshing,
        // which stops any spinner when pull-to-refresh is on.
        setRefreshing(notifyDiscoverActivity());
        // Context menus are registered only on the list view, which matches the android.R.id.list
        // check in onCreateContextMenu.
        registerForContextMenu(listView);
    }
    
    private boolean notifyDiscoverActivity() {
        boolean ret = false;
        // The callback reaches the host only when it is a DiscoverPodcastActivity; other hosts are
        // left alone.
        if (getActivity() instanceof DiscoverPodcastActivity) {
            ((DiscoverPodcastActivity) getActivity()).onDiscoverFragmentCreated();
        }
        return ret;
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Ignores context menus from any view other than the list.
        if (v.getId() == android.R.id.list) {
            getActivity().getMenuInflater().inflate(R.menu.registered_podcast_contextual_menu, menu);
            AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // The podcast is read from the long-pressed row's view holder, not from the cursor.
            RegisteredPodcastViewHolder holder = (RegisteredPodcastViewHolder) acmi.targetView.getTag();
            Podcast podcast = holder.getPodcast();
            menu.setHeaderTitle(PodcastHelper.getPodcastTitle(podcast));
            
            // resetPodcast is set here and again below. The later call wins, so its visibility
            // follows isInitialized.
            MenuItem refreshMenu = menu.findItem(R.id.resetPodcast);
            refreshMenu.setVisible(!podcast.isVirtual());
            MenuItem masterRefreshMenu = menu.findItem(R.id.refreshPodcastDescription);
            // Virtual podcasts hide the description refresh, since that action is keyed on the
            // podcast.
            masterRefreshMenu.setVisible(!podcast.isVirtual());
            
            MenuItem homeVisitMenu = menu.findItem(R.id.homePageVisit);
            if (homeVisitMenu != null) {
                // This item opens the homepage as a URL, so it is hidden when the homepage
                // is empty.
                homeVisitMenu.setVisible(!TextUtils.isEmpty(podcast.getHomepage()));
            }
            MenuItem resetPodcast = menu.findItem(R.id.resetPodcast);
            if (resetPodcast != null) {
                resetPodcast.setVisible(podcast.isInitialized());
            }

            // The media file is looked up by the podcast's team id and passed on, so the shop item
            // can be shown or hidden for that podcast.
            MediaFile mediaFile = PodcastAddictApplication.getInstance().getMediaFile(podcast.getTeamId());
            ActivityHelper.updateShopMenuItem(getActivity(), menu, mediaFile, podcast);
        }
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Called only for its analytics side effect; its return value is ignored.
        super.onContextItemSelected(item);
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        RegisteredPodcastViewHolder holder = (RegisteredPodcastViewHolder) acmi.targetView.getTag();
        int menuItemId = item.getItemId();
        Podcast podcast = holder.getPodcast();
        switch (menuItemId) {
            case R.id.podcastDescription:
                if (getWorkerActivity() != null)  {
                    // Passes the ids of every row from a newly run query, together with the
                    // clicked position, so the description screen opens at the right entry.
                    ActivityHelper.openPodcastDescription(getActivity(), CursorMapper.readIds(getDiscoverCursor()), acmi.position);
                }
                break;
            case R.id.shop:
                FlattrHelper.flattrPodcast(getActivity(), podcast);
                break;
            case R.id.homePageVisit:
                ActivityHelper.openUrlInBrowser(getActivity(), podcast.getHomepage(), false);
                break;
            case R.id.resetPodcast:
                confirmReset(podcast);
                break;
            case R.id.copyPodcastUrl:
                ActivityHelper.copyToClipboard(getActivity(), podcast.getFeedUrl());
                break;
            case R.id.sharePodcast:
                ShareHelper.sharePodcast(getActivity(), podcast);
                break;
            case R.id.refreshPodcastDescription:
                if (getWorkerActivity() != null)  {
                    // Refreshes a single podcast's description through a confirmation dialog that
                    // runs SinglePodcastRefreshTask on a one-element key list.
                    getWorkerActivity().showConfirmDialog(new SinglePodcastRefreshTask(),
                            Collections.singletonList(podcast.getKey()), null, null, false);
                }
                break;
            default:
                break;
        }
        // Always reports the item as handled, including ids that have no case.
        return true;
    }
    
    /**
     * Builds a message of the form prefix 'Title'?, then a newline and the suffix, and asks the
     * host to confirm the reset; a null podcast does nothing.
     */
    public void confirmReset(Podcast podcast) {
        if (podcast != null) {
            StringBuilder message = new StringBuilder(getString(R.string.confirmPodcastResetPrefix));
            message.append(" '").append(PodcastHelper.getPodcastTitle(podcast)).append("'?\n");
            message.append(getString(R.string.confirmPodcastResetSuffix));
            // The host is cast to AbstractWorkerActivity, so this throws when called from any
            // other activity.
            ActivityHelper.confirmResetDialog((AbstractWorkerActivity)getActivity(), Collections.singletonList(podcast.getKey()), message.toString());
        }
    }

    @Override
    protected void subscribe(Podcast podcast) {
        if (podcast != null) {
            podcast.setSubscribed(true);
            Log.i("DiscoverPodcastListFragment", "subscribing: " + PodcastHelper.getPodcastTitle(podcast));
        }
    }
    
    @Override
    protected void unsubscribe(Podcast podcast) {
        if (podcast != null) {
            podcast.setSubscribed(false);
            Log.i("DiscoverPodcastListFragment", "unsubscribing: " + PodcastHelper.getPodcastTitle(podcast));
        }
    }
    
    public Cursor getDiscoverCursor() {
        Cursor cursor = PodcastAddictApplication.getInstance().getDatabase().queryPlaylistEpisodeIdsByFilterObject(podcastType, filter);
        return cursor;
    }
    
    /**
     * Re-queries at once when the fragment has been created; before onCreate the new filter just
     * waits for the first load.
     */
    public void setFilter(CategoryType filter) {
        this.filter = filter;
        if (podcastType != null) {
            onDataChanged();
        }
    }

    /**
     * Stores the filter without re-querying; the next getDiscoverCursor call, for example from
     * createAdapter, uses it.
     */
    public void setFilterSilently(CategoryType filter) {
        this.filter = filter;
    }

    @Override
    public void onDataChanged() {
        // Replaces the base version completely, so updateRefreshState is not called here and the
        // list is re-queried with the current type and filter.
        if (workerActivity != null){
            adapter.clearSelection();
            adapter.changeCursor(getDiscoverCursor());
        }
    }  
    
    @Override
    public void clearCursor() {
        // Unlike the base version this does not call releaseAdapter, so adapter keeps its
        // reference after onDestroy.
        if (adapter  != null){
            adapter.changeCursor(null);
        }    
    }

    public void scrollToTop() {
        if (listView != null) {
            // Moves the list to the first item after any header views.
            listView.setSelectionAfterHeaderView();
        }
    }
}
