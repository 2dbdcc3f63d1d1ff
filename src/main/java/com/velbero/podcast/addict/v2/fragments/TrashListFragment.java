/*
 * Lists trashed episodes from the worker activity's cursor with multiple selection, tracking
 * checked rows both in the list and in a TrashAdapter. A tap toggles a row's check, checkbox and
 * highlight. The long-press menu can delete an episode, restore it, or re-download it by removing
 * its records and queuing a new download. getCheckedEpisodes turns the checked positions into
 * episode ids, clearSelection resets the adapter and the list, and getAdapter and releaseAdapter
 * hand the adapter to the parent class.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velbero.podcast.addict.v2.DownloadStatus;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.AbstractWorkerActivity;
import com.velbero.podcast.addict.v2.adapter.PodcastCursorAdapter;
import com.velbero.podcast.addict.v2.adapter.TrashAdapter;
import com.velbero.podcast.addict.v2.adapter.TrashViewHolder;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.CleanupHelper;
import com.velbero.podcast.addict.v2.helpers.EpisodeHelper;
import com.velbero.podcast.addict.v2.helpers.EventBroadcaster;
import com.velbero.podcast.addict.v2.model.Episode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the episodes in the trash
 */
public class TrashListFragment extends AbstractListFragment {

    private TrashAdapter adapter = null;
    private SwipeRefreshLayout swipeContainer = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.episode_list_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cursor belongs to the worker activity, and its row count decides fast scroll right
        // away.
        Cursor cursor = getWorkerActivity().getEpisodeCursor();
        adapter = new TrashAdapter(getWorkerActivity(), getActivity(), listView, cursor);
        setListAdapter(adapter);
        setCurrentThreadPriority(cursor.getCount());

        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        swipeContainer = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container);
        // Pull-to-refresh is disabled for the trash
        swipeContainer.setEnabled(false);
        registerForContextMenu(listView);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // In CHOICE_MODE_MULTIPLE the list has already toggled this position before the click
        // callback, so isItemChecked gives the new state, which the adapter, checkbox and
        // background then copy.
        boolean isChecked = l.isItemChecked(position);
        adapter.setSelected(position, isChecked);
        // Trash rows carry their TrashViewHolder on the row view itself.
        TrashViewHolder holder = (TrashViewHolder) v.getTag();
        holder.getCheckBox().setChecked(isChecked);
        v.setBackgroundColor(getActivity().getResources().getColor(isChecked ? R.color.selected_row : android.R.color.transparent));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the list's own view gets the trash menu.
        if (v.getId() == android.R.id.list) {
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.trash_contextual_menu, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        TrashViewHolder episodeViewHolder = (TrashViewHolder) info.targetView.getTag();
        final int id = item.getItemId();
        Episode episode = episodeViewHolder.getEpisode();
        switch (id) {
            case R.id.deleteEpisode:
                CleanupHelper.deleteEvictedEpisodes(getActivity(), Collections.singletonList(episode.getKey()), true);
                break;
            case R.id.restoreEpisode:
                CleanupHelper.moveEpisodesToTrash(getActivity(), Collections.singletonList(episode.getKey()));
                clearSelection();
                if (getWorkerActivity() != null) {
                    getWorkerActivity().onUpdate();
                }
                break;
            case R.id.reDownloadEpisode:
                // Re-download runs in order: drop the episode's records, remove it from the
                // database, broadcast the deletion, then mark it DOWNLOAD_IN_PROGRESS and pass the
                // ids that call returns to downloadEpisodes2.
                CleanupHelper.deleteEpisodeRecords(Collections.singletonList(episode.getKey()));
                ActivityHelper.deleteEpisodesFromDb(getActivity(), Collections.singletonList(episode), false, true);
                EventBroadcaster.deleteEpisodes(getActivity(), Collections.singletonList(episode.getKey()));
                // Then enqueue it
                List<Long> episodeToDownload = EpisodeHelper.updateDownloadStatusWithResult(Collections.singletonList(episode), DownloadStatus.DOWNLOAD_IN_PROGRESS);
                ((AbstractWorkerActivity) getActivity()).downloadEpisodes2(episodeToDownload);

                // Marks the episode unread again only when that preference is set.
                if (AppPreferences.isMarkUnreadUponRestoration()) {
                    EpisodeHelper.markEpisodeReadAsync(getActivity(), episode, false, false);
                }

                // Restore and re-download both clear the selection and tell the worker activity to
                // update; a plain delete does neither here.
                clearSelection();
                if (getWorkerActivity() != null) {
                    getWorkerActivity().onUpdate();
                }
                break;
        }
        return true;
    }

    @Override
    public void setCurrentThreadPriority(int episodesCount) {
        if (listView != null) {
            // Fast scroll turns on above 100 episodes: 150 enables it, exactly 100 does not.
            listView.setFastScrollEnabled(episodesCount > 100);
        }
    }

    public List<Long> getCheckedEpisodes() {
        List<Long> episodes = new ArrayList<>();
        // The sparse array can keep unchecked positions with a false value, so each entry's value
        // is tested, not just its key.
        SparseBooleanArray positions = listView.getCheckedItemPositions();
        if (positions != null) {
            for (int i = 0; i < positions.size(); i++) {
                if (positions.valueAt(i)) {
                    // Each checked position is mapped through the adapter to its cursor row and
                    // then to the episode id; positions without a row are skipped.
                    Object cursor = adapter.getItem(positions.keyAt(i));
                    if (cursor != null) {
                        episodes.add(adapter.getItemId((Cursor) cursor));
                    }
                }
            }
        }
        return episodes;
    }

    public void clearSelection() {
        // Adapter and list keep separate selection state, so both are reset.
        adapter.clearSelection();
        listView.clearChoices();
    }

    @Override
    protected PodcastCursorAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected void releaseAdapter() {
        // Only drops the reference; no cursor is changed here.
        adapter = null;
    }
}
