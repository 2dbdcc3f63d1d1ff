/*
 * Runs the contextual action bar for multi-selecting episodes in an EpisodeListFragment. The menu
 * is inflated once and adjusted to the hosting activity. Each action click rebuilds the selection
 * from the list view's checked positions by loading every checked row's episode from the database.
 * It then hands that list to a helper or task for the chosen action. Select all and select none
 * change the selection while keeping the mode open; any other item ends the mode. Ending the mode
 * refreshes the fragment and clears the selection on both the list view and the adapter.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.database.Cursor;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.Destination;
import com.velbero.podcast.addict.v2.activity.DownloadManagerActivity;
import com.velbero.podcast.addict.v2.activity.EpisodeListActivity;
import com.velbero.podcast.addict.v2.activity.FilteredEpisodeListActivity;
import com.velbero.podcast.addict.v2.activity.task.MarkEpisodeListReadTask;
import com.velbero.podcast.addict.v2.database.CursorMapper;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.EpisodeHelper;
import com.velbero.podcast.addict.v2.helpers.PlaylistHelper;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.sort.EpisodeIdComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class EpisodeActionModeCallback implements ActionMode.Callback {

        /**
         * Host fragment whose listView, adapter and refresh method are read and changed by every
         * callback here, so this object shares selection state with it.
         */
        final EpisodeListFragment fragment;

        EpisodeActionModeCallback(final EpisodeListFragment episodeListFragment) {
            this.fragment = episodeListFragment;
        }

        /*
         * (non-Javadoc)
         * @see android.view.ActionMode.Callback#onPrepareActionMode(android.view.ActionMode, android.view.Menu)
         */
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed, because all item
            // visibility is set once in onCreateActionMode.
            return false;
        }

        /*
         * (non-Javadoc)
         * @see android.view.ActionMode.Callback#onDestroyActionMode(android.view.ActionMode)
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Checked positions are read before clearSelection wipes them, so the fragment is
            // refreshed only when the mode ends with something still selected.
            SparseBooleanArray currentItems = fragment.listView.getCheckedItemPositions();
            if (currentItems != null && currentItems.size() > 0) {
                fragment.onDataChanged();
            }
            // Both the adapter's own selection and the list view's choices are reset, then the
            // fragment is told the mode is over so later row taps are normal clicks again.
            clearSelection();
            fragment.setActionModeEnabled(false);
        }

        /*
         * (non-Javadoc)
         * @see android.view.ActionMode.Callback#onCreateActionMode(android.view.ActionMode, android.view.Menu)
         */
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.setTitle(fragment.getActivity().getString(R.string.selectEpisodes));
            MenuInflater inflater = fragment.getActivity().getMenuInflater();
            inflater.inflate(R.menu.episodes_action_menu, menu);
            // In the download manager the rows are pending downloads, so download and delete are
            // hidden and cancel is shown instead.
            if (fragment.getWorkerActivity() instanceof DownloadManagerActivity) {
                final Menu menuFinal = menu;
                menuFinal.findItem(R.id.downloadEpisode).setVisible(false);
                menuFinal.findItem(R.id.deleteEpisode).setVisible(false);
                menuFinal.findItem(R.id.cancelDownload).setVisible(true);
            } else if (fragment.getWorkerActivity() instanceof FilteredEpisodeListActivity) {
                final Menu menuFinal = menu;
                // Download is hidden whenever the filtered list reports unread downloads as
                // hidden; reset progress appears only on the in-progress playback list.
                menuFinal.findItem(R.id.downloadEpisode).setVisible(!((FilteredEpisodeListActivity) fragment.getWorkerActivity()).isUnreadDownloadHidden());
                boolean visible = ((FilteredEpisodeListActivity) fragment.getWorkerActivity()).getListType() == Destination.PLAYBACK_IN_PROGRESS_EPISODES;
                menuFinal.findItem(R.id.resetProgress).setVisible(visible);
            }
            return true;
        }

        /*
         * (non-Javadoc)
         * @see android.view.ActionMode.Callback#onActionItemClicked(android.view.ActionMode, android.view.MenuItem)
         */
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Stays true when the selection is empty, so any click then counts as handled even
            // though no action runs; only an id unmatched by the action switch sets it false.
            boolean consumed = true;
            // Build selected episodes list
            List<Episode> selectedEpisodes = new ArrayList<>();
            SparseBooleanArray currentItems = fragment.listView.getCheckedItemPositions();
            if (currentItems != null) {
                // The array can hold positions whose value is false after a row is unchecked, so
                // only true entries count; for entries {2:true, 5:false} only row 2 is used.
                for (int i = 0; i < currentItems.size(); i++) {
                    if (currentItems.valueAt(i)) {
                        int position = currentItems.keyAt(i);
                        Cursor crs = (Cursor) fragment.adapter.getItem(position);
                        if (crs != null) {
                            // The row cursor's first column is taken as the episode id and the
                            // full episode is reloaded; rows with no matching record are silently
                            // dropped.
                            Episode episode = PodcastAddictApplication.getInstance().getDatabase().getEpisodeById(CursorMapper.readFirstLong(crs));
                            if (episode != null) {
                                selectedEpisodes.add(episode);
                            }
                        }
                    }
                }
            }
            // Do the job
            if (!selectedEpisodes.isEmpty()) {
                switch (item.getItemId()) {
                    case R.id.markRead:
                        ActivityHelper.replaceFragment(fragment.getWorkerActivity(), new MarkEpisodeListReadTask(ActivityHelper.extractPodcastIds(selectedEpisodes), true), null);
                        break;
                    case R.id.updateEpisodeContent:
                        ActivityHelper.startPodcastAction(fragment.getWorkerActivity(), ActivityHelper.extractPodcastIds(selectedEpisodes));
                        break;
                    case R.id.resetProgress:
                        ActivityHelper.startCategoryAction(fragment.getWorkerActivity(), ActivityHelper.extractPodcastIds(selectedEpisodes));
                        break;
                    case R.id.downloadEpisode:
                        // Sort the selection by episode id
                        Collections.sort(selectedEpisodes, new EpisodeIdComparator(true));
                        // Only an EpisodeListActivity has a current podcast; elsewhere the key -1
                        // is passed so the preference is looked up without a podcast.
                        Podcast podcast = fragment.getActivity() instanceof EpisodeListActivity ? ((EpisodeListActivity) fragment.getActivity()).getCurrentPodcast() : null;
                        boolean oldEpisodeFirst = AppPreferences.isDownloadOldEpisodesFirst(podcast != null ? podcast.getKey() : -1);
                        // For example, selected ids 9, 3, 7 are first sorted by id by the
                        // comparator and then reversed here when the preference asks for old
                        // episodes first.
                        if (oldEpisodeFirst) {
                            // Reverse the order when old episodes should be downloaded first
                            Collections.reverse(selectedEpisodes);
                        }
                        ActivityHelper.downloadEpisodes(fragment.getWorkerActivity(), selectedEpisodes);
                        break;
                    case R.id.cancelDownload:
                        ActivityHelper.confirmCancelDownloads(fragment.getWorkerActivity(), selectedEpisodes);
                        break;
                    case R.id.deleteEpisode:
                        ActivityHelper.confirmDeleteDownloadedEpisodes(fragment.getWorkerActivity(), selectedEpisodes);
                        break;
                    case R.id.enqueue:
                        ActivityHelper.enqueueEpisodes(fragment.getWorkerActivity(), PlaylistHelper.groupByPlaylistType(selectedEpisodes));
                        break;
                    case R.id.dequeue:
                        ActivityHelper.processEpisodes(fragment.getWorkerActivity(), ActivityHelper.extractPodcastIds(selectedEpisodes), false);
                        break;
                    case R.id.markUnRead:
                        ActivityHelper.replaceFragment(fragment.getWorkerActivity(), new MarkEpisodeListReadTask(ActivityHelper.extractPodcastIds(selectedEpisodes), false), null);
                        break;
                    case R.id.flagFavorite:
                        EpisodeHelper.setEpisodesHidden(fragment.getActivity(), selectedEpisodes, true, false);
                        break;
                    case R.id.flagUnFavorite:
                        EpisodeHelper.setEpisodesHidden(fragment.getActivity(), selectedEpisodes, false, false);
                        break;
                    default:
                        consumed = false;
                        break;
                }
            }
            // Handle selection
            boolean finishActionMode = true;
            switch (item.getItemId()) {
                case R.id.selectAll:
                    finishActionMode = false;
                    if (fragment.listView != null) {
                        // Every adapter row is checked on the list view and the adapter is told to
                        // mark all too, so the two selection states stay in step.
                        for (int i = 0; i < fragment.adapter.getCount(); i++) {
                            fragment.listView.setItemChecked(i, true);
                        }
                    }
                    if (fragment.adapter != null) {
                        fragment.adapter.selectAll();
                    }
                    fragment.onDataChanged();
                    break;
                case R.id.selectNone:
                    finishActionMode = false;
                    clearSelection();
                    fragment.onDataChanged();
                    break;
                default:
                    break;
            }

            if (finishActionMode) {
                mode.finish();
            }
            return consumed;
        }

        /**
         * Null checks allow this to run when the fragment's list view or adapter has not been set
         * up.
         */
        private void clearSelection() {
            if (fragment.adapter != null) {
                fragment.adapter.clearSelection();
            }
            if (fragment.listView != null) {
                fragment.listView.clearChoices();
            }
        }
    }
