/*
 * Lists registered podcasts through a SearchEpisodeAdapter over the worker activity's episode
 * cursor, with a long-press context menu per podcast and, on the discover screen, a category
 * spinner. onActivityCreated registers the context menu and, only in discover mode, fills the
 * spinner and applies the category-filter preference through updateRefreshState. Context actions
 * read the podcast from the row's view-holder tag and pass it to helpers for the description,
 * sharing, reset, refresh and similar actions. subscribe and unsubscribe only set the podcast's
 * flag and log the change, while filterPodcasts and clearList act on the adapter directly.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.AbstractWorkerActivity;
import com.velbero.podcast.addict.v2.activity.DiscoverPodcastActivity;
import com.velbero.podcast.addict.v2.activity.PodcastsSuggestionsActivity;
import com.velbero.podcast.addict.v2.activity.task.SinglePodcastRefreshTask;
import com.velbero.podcast.addict.v2.adapter.RegisteredPodcastAdapter;
import com.velbero.podcast.addict.v2.adapter.RegisteredPodcastViewHolder;
import com.velbero.podcast.addict.v2.adapter.SearchEpisodeAdapter;
import com.velbero.podcast.addict.v2.database.CursorMapper;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.FlattrHelper;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.helpers.ShareHelper;
import com.velbero.podcast.addict.v2.model.FileEntry;
import com.velbero.podcast.addict.v2.model.MediaFile;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.util.CategoryCatalog;

import java.util.Collections;

public class RegisteredPodcastListFragment extends AbstractPodcastListFragment {

    /**
     * True only under DiscoverPodcastActivity, and it controls the spinner setup. The discoverMode
     * in createAdapter also counts PodcastsSuggestionsActivity.
     */
    private boolean isDiscoverMode = false;
    private ViewGroup categoryLayout = null;
    private Spinner categorySpinner = null;

    @Override
    protected RegisteredPodcastAdapter createAdapter() {
        boolean discoverMode = getActivity() instanceof DiscoverPodcastActivity || getActivity() instanceof PodcastsSuggestionsActivity;
        adapter = new SearchEpisodeAdapter(getWorkerActivity(), getActivity(), listView, getWorkerActivity().getEpisodeCursor(), discoverMode);
        return adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Long presses on list rows then open onCreateContextMenu, which checks for the list's id.
        registerForContextMenu(listView);

        isDiscoverMode = getActivity() instanceof DiscoverPodcastActivity;
        // Both views are looked up in every mode, and updateRefreshState acts whenever both are
        // found, not only in discover mode.
        categoryLayout = (ViewGroup) getView().findViewById(R.id.categoryLayout);
        categorySpinner = (Spinner) getView().findViewById(R.id.categorySpinner);

        if (isDiscoverMode) {
            // Spinner entries come from CategoryCatalog.getCategoryNames. updateRefreshState
            // treats position 0 as the default, which matches CategoryCatalog.getCategory(0).
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, CategoryCatalog.getCategoryNames());
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            categorySpinner.setAdapter(dataAdapter);
            categorySpinner.setOnItemSelectedListener(new SortItemSelectedListener(this));
            // Applies the category-filter preference once the spinner is ready.
            updateRefreshState();
        }
    }

    protected void onCategorySelected(FileEntry category) {
        Activity activity = getActivity();
        // Only DiscoverPodcastActivity receives the category; under any other host the call does
        // nothing.
        if (activity instanceof DiscoverPodcastActivity) {
            // Scrolls back to the first row after the headers before the new category is applied.
            listView.setSelectionAfterHeaderView();
            ((DiscoverPodcastActivity) activity).selectCategory(category);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        if (view.getId() == android.R.id.list) {
            getActivity().getMenuInflater().inflate(R.menu.registered_podcast_contextual_menu, menu);

            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // Each row's tag must be a RegisteredPodcastViewHolder; the podcast is read from it
            // rather than from the cursor.
            RegisteredPodcastViewHolder currentSelectedPodcast = (RegisteredPodcastViewHolder) info.targetView.getTag();

            Podcast podcast = currentSelectedPodcast.getPodcast();

            menu.setHeaderTitle(PodcastHelper.getPodcastTitle(podcast));
            // resetPodcast is set again below, and the later call decides: it ends up visible only
            // for initialized podcasts.
            menu.findItem(R.id.resetPodcast).setVisible(!podcast.isVirtual());
            // The description refresh is hidden for virtual podcasts.
            menu.findItem(R.id.refreshPodcastDescription).setVisible(!podcast.isVirtual());
            MenuItem item = menu.findItem(R.id.homePageVisit);
            if (item != null) {
                // homePageVisit opens podcast.getHomepage() as a URL, so it is hidden when that
                // is empty.
                item.setVisible(!TextUtils.isEmpty(podcast.getHomepage()));
            }
            item = menu.findItem(R.id.resetPodcast);
            if (item != null) {
                item.setVisible(podcast.isInitialized());
            }

            // The shop item is adjusted from the media file looked up by the podcast's getTeamId
            // value.
            MediaFile mediaFile = PodcastAddictApplication.getInstance().getMediaFile(podcast.getTeamId());
            ActivityHelper.updateShopMenuItem(getActivity(), menu, mediaFile, podcast);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // The superclass result is ignored, and this method returns true for every item, known or
        // not.
        super.onContextItemSelected(menuItem);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
        RegisteredPodcastViewHolder currentSelectedPodcast = (RegisteredPodcastViewHolder) info.targetView.getTag();

        int itemId = menuItem.getItemId();
        Podcast podcast = currentSelectedPodcast.getPodcast();
        switch (itemId) {
            default:
                break;

            case R.id.podcastDescription:
                if (getWorkerActivity() != null) {
                    // Passes every id read from the episode cursor, plus the clicked row's
                    // position.
                    ActivityHelper.openPodcastDescription(getActivity(), CursorMapper.readIds(getWorkerActivity().getEpisodeCursor()), info.position);
                }
                break;

            case R.id.shop:
                FlattrHelper.flattrPodcast(getActivity(), podcast);
                break;

            case R.id.homePageVisit:
                ActivityHelper.openUrlInBrowser(getActivity(), podcast.getHomepage(), false);
                break;

            case R.id.resetPodcast:
                confirmPodcastReset(podcast);
                break;

            case R.id.copyPodcastUrl:
                ActivityHelper.copyToClipboard(getActivity(), podcast.getFeedUrl());
                break;

            case R.id.sharePodcast:
                ShareHelper.sharePodcast(getActivity(), podcast);
                break;

            case R.id.refreshPodcastDescription:
                if (getWorkerActivity() != null) {
                    // The refresh goes through a confirm dialog with a one-element key list.
                    getWorkerActivity().showConfirmDialog(new SinglePodcastRefreshTask(), Collections.singletonList(podcast.getKey()), null, null, false);
                }
                break;
        }

        return true;
    }

    public void confirmPodcastReset(Podcast podcast) {
        if (podcast != null) {
            // Example: for a podcast titled My Show, the message is the prefix string, then the
            // text 'My Show'? with a leading space, a newline, and the suffix string.
            StringBuilder dialogMsg = new StringBuilder(getString(R.string.confirmPodcastResetPrefix));
            dialogMsg.append(" '");
            dialogMsg.append(PodcastHelper.getPodcastTitle(podcast));
            dialogMsg.append("'?");
            dialogMsg.append('\n');
            dialogMsg.append(getString(R.string.confirmPodcastResetSuffix));

            // The cast requires the host activity to be an AbstractWorkerActivity; a null podcast
            // shows no dialog.
            ActivityHelper.confirmResetDialog((AbstractWorkerActivity) getActivity(), Collections.singletonList(podcast.getKey()), dialogMsg.toString());
        }
    }

    @Override
    protected void subscribe(Podcast podcast) {
        if (podcast != null) {
            // Only sets the podcast's subscribed flag and logs it; unlike
            // PodcastsByTagListFragment, no tag relation is written.
            podcast.setSubscribed(true);
            Log.i("RegisteredPodcastListFragment", "subscribing: " + PodcastHelper.getPodcastTitle(podcast));
        }
    }

    @Override
    protected void unsubscribe(Podcast podcast) {
        if (podcast != null) {
            podcast.setSubscribed(false);
            Log.i("RegisteredPodcastListFragment", "unsubscribing: " + PodcastHelper.getPodcastTitle(podcast));
        }
    }

    /**
     * Empties the list and keeps the adapter, so the next reload fills it again.
     */
    public void clearList() {
        if (adapter != null) {
            adapter.changeCursor(null);
        }
    }

    public boolean filterPodcasts(String query) {
        // The cast holds because createAdapter always builds a SearchEpisodeAdapter, but calling
        // this before the adapter exists fails.
        return ((SearchEpisodeAdapter) adapter).updateQuery(query);
    }

    public void updateRefreshState() {
        if (categorySpinner != null && categoryLayout != null) {
            // Preference off: hide the filter and, if a position above 0 is selected, send
            // CategoryCatalog.getCategory(0) to the activity. Preference on: show the filter and
            // reset the spinner to position 0. Example: off with position 3 selected resets the
            // activity's category, while off at position 0 changes nothing.
            boolean filterDiscoverResultByCategory = AppPreferences.isFilterDiscoverScreenByTag();
            categoryLayout.setVisibility(filterDiscoverResultByCategory ? View.VISIBLE : View.GONE);
            if (!filterDiscoverResultByCategory) {
                if (categorySpinner.getSelectedItemPosition() > 0) {
                    onCategorySelected(CategoryCatalog.getCategory(0));
                }
            } else {
                categorySpinner.setSelection(0);
            }
        }
    }
}
