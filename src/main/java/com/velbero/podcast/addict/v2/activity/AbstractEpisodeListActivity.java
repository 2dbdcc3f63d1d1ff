/*
 * Base activity for screens that list episodes from a database query whose filter flag, base
 * selection, sort order and row limit come from subclasses. queryEpisodes joins the base selection
 * with an optional search clause, and getEpisodes, getEpisodesToSync and getEpisodeCursor all read
 * through it. getEpisodeCursor also records episodeCount, which decides whether the
 * download-unread menu item is shown. Broadcasts, preference toggles and player events funnel into
 * onUpdate, which shows or hides the search banner. The list fragment is built in onToggled: it is
 * added without animation from initPlayerController during onCreate, and swapped in with an
 * animated replace when a pending reload runs in onResumeFragments.
 */
package com.velbero.podcast.addict.v2.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velbero.podcast.addict.v2.PlayerState;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.task.DownloadUnreadTask;
import com.velbero.podcast.addict.v2.activity.task.MarkCommentIdsReadTask;
import com.velbero.podcast.addict.v2.activity.task.MarkPodcastEpisodesReadTask;
import com.velbero.podcast.addict.v2.database.CursorMapper;
import com.velbero.podcast.addict.v2.fragments.EpisodeListFragment;
import com.velbero.podcast.addict.v2.fragments.EpisodeListSortDialog;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.EpisodeTimestampComparator;
import com.velbero.podcast.addict.v2.helpers.PlayerHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractEpisodeListActivity extends AbstractWorkerActivity implements ToggleListener, ActivityCallbacks {
    /**
     * Row count of the last cursor from getEpisodeCursor, never negative; onPrepareOptionsMenu
     * hides the download-unread item while it is 0.
     */
    protected int episodeCount = 0;
    MenuItem refreshMenuItem = null;
    /**
     * Read in onResumeFragments; when true the fragment is rebuilt once and reloadFragment clears
     * the flag.
     */
    boolean reloadPending = false;
    private ViewGroup searchResultLayout = null;
    private TextView searchResultsView = null;
    private Button clearSearchButton = null;
    /**
     * Never null after setSearchQuery; an empty string means no search is active, which hides the
     * banner in onUpdate and drops the search clause in queryEpisodes.
     */
    protected String searchQuery = "";
    private List intentFilters = null;
    private final BroadcastReceiver intentReceiver = new EpisodeListReceiver(this);

    @Override
    protected List getIntentFilters() {
        if (intentFilters == null) {
            intentFilters = new ArrayList<>();
            intentFilters.add(new IntentFilter("com.bambuna.podcastaddict.service.PodcastAddictService.EPISODE_MARK_READ_INTENT"));
            intentFilters.add(new IntentFilter("com.bambuna.podcastaddict.service.PodcastAddictService.EPISODE_FAVORITE_INTENT"));
            intentFilters.add(new IntentFilter("com.bambuna.podcastaddict.service.PodcastAddictService.EPISODE_PLAYBACK_PROGRESS_INTENT"));
            intentFilters.add(new IntentFilter("com.bambuna.podcastaddict.service.PodcastAddictService.EPISODE_DELETION_INTENT"));
            intentFilters.add(new IntentFilter("com.bambuna.podcastaddict.service.PodcastAddictService.EPISODE_RESTORATION_INTENT"));
            intentFilters.add(new IntentFilter("com.bambuna.podcastaddict.service.PodcastAddictService.EPISODE_LIST_SORTING_INTENT"));
            intentFilters.add(new IntentFilter("com.bambuna.podcastaddict.service.PodcastAddictService.START_DOWNLOAD_INTENT"));
            intentFilters.add(new IntentFilter("com.bambuna.podcastaddict.service.PodcastAddictService.UPDATE_FAILURE_INTENT"));
            intentFilters.add(new IntentFilter("com.bambuna.podcastaddict.service.PodcastAddictService.SETTINGS_UPDATE_INTENT"));
            intentFilters.add(new IntentFilter("com.bambuna.podcastaddict.service.PodcastAddictService.EPISODE_DISPLAY_MODE_UPDATE_INTENT"));
            intentFilters.add(new IntentFilter("com.bambuna.podcastaddict.service.PodcastAddictService.DOWNLOAD_PROGRESS_INTENT"));
            intentFilters.add(new IntentFilter("com.bambuna.podcastaddict.service.PodcastAddictService.EPISODE_NEW_STATUS_UPDATE_INTENT"));
            intentFilters.add(new IntentFilter("com.bambuna.podcastaddict.service.PodcastAddictService.EPISODE_RESET_PROGRESS_INTENT"));
            // Hands the freshly built list to the onItemsLoaded hook, empty here, so a subclass
            // can append its own filters before the list is cached and returned.
            onItemsLoaded(intentFilters);
        }
        return intentFilters;
    }

    protected void onEpisodesChanged() {
        onUpdate();
    }

    protected void onDownloadsChanged() {
        onUpdate();
    }

    protected void onSettingsChanged() {
        onUpdate();

    }

    protected void onSortChanged() {
        onUpdate();
    }

    protected void onFavoritesChanged() {
        onUpdate();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Runs the deferred reload only at this point; without the pending flag nothing is
        // rebuilt.
        if (reloadPending) {
            reloadFragment();
        }
    }

    private void reloadFragment() {
        // Notifies the data holder's handler, then rebuilds the fragment with an animated replace
        // and clears the flag so the next resume does not reload again.
        app.getDataHolder().notifyHandler(true, false);
        onToggled(true);
        reloadPending = false;
    }

    protected void onBroadcastAction(String action) {

    }

    protected void onItemsLoaded(List items) {

    }

    @Override
    protected BroadcastReceiver getReceiver() {
        return intentReceiver;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.episode_list);
        // Must follow setContentView, because initPlayerController looks up the search banner
        // views and adds the list fragment into the inflated layout.
        initPlayerController();
        restoreRetainedState();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.episodes_option_menu, menu);
        refreshMenuItem = menu.findItem(R.id.refresh);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) // ActionBar is only available since HONEYCOMB
            menu.findItem(R.id.actionMode).setVisible(false);
        // Sets the show/hide icon from the hide-seen-episodes preference so the menu matches the
        // current state when it is created.
        ActivityHelper.setReadStateIcon(menu.findItem(R.id.showHide), AppPreferences.isHideSeenEpisodes());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Uses the count from the most recent getEpisodeCursor call, so the item stays hidden
        // until a non-empty cursor has been loaded.
        menu.findItem(R.id.downloadUnread).setVisible(episodeCount > 0);
        ActivityHelper.updateDisplayModeMenu(this, menu, AppPreferences.getEpisodeDisplayMode());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.searchEpisodes:
                onSearchRequested();
                break;
            case R.id.sort:
                if (!isFinishing())
                    openDialog(22);
                break;
            case R.id.displayMode:
                ActivityHelper.switchDisplayMode(this, this, item, AppPreferences.refreshEpisodeDisplayMode());
                break;
            case R.id.showHide:
                toggleShowHide(item);
                break;
            case R.id.updateComments:
                refreshEpisodeComments(getEpisodes());
                break;
            case R.id.markRead:
                setAllSelected(true);
                break;
            case R.id.markCommentsRead:
                // Collects the podcast ids of the currently listed episodes and asks for
                // confirmation before marking their comments read.
                showConfirmDialog(new MarkCommentIdsReadTask(), ActivityHelper.extractPodcastIds(getEpisodes()), getString(R.string.markAllRead) + "...", getString(R.string.confirmCommentsRead), true);
                break;
            case R.id.markUnRead:
                setAllSelected(false);
                break;
            case R.id.deleteEpisodes:
                break;
            case R.id.downloadUnread:
                // Copies the listed episodes and sorts them by timestamp, in the order set by the
                // download-old-episodes-first preference, before their podcast ids go to the
                // download task; -1L is passed to both the preference and the task.
                ArrayList tasks = new ArrayList<>(getEpisodes());
                Collections.sort(tasks, new EpisodeTimestampComparator(AppPreferences.isDownloadOldEpisodesFirst(-1L)));
                showConfirmDialog(new DownloadUnreadTask(-1L), ActivityHelper.extractPodcastIds(tasks), null, null, false);
                break;
            case R.id.actionMode:
                // If the controller is not an EpisodeListFragment the cast throws and the item
                // does nothing.
                try {
                    ((EpisodeListFragment) controller).setActionModeEnabled(true);
                } catch (Exception e) {
                    // Ignore
                }
                break;
            default:
                super.onOptionsItemSelected(item);
        }
        return true;
    }

    protected void toggleShowHide(MenuItem item) {
        // Flips the preference and updates the menu item, then onUpdate refreshes the list under
        // the new filter.
        AppPreferences.toggleHideSeenEpisodes(this, item);
        onUpdate();
    }

    @Override
    protected void initPlayerController() {
        super.initPlayerController();
        searchResultLayout = (ViewGroup) findViewById(R.id.searchResultLayout);
        searchResultsView = (TextView) findViewById(R.id.searchResults);
        clearSearchButton = (Button) findViewById(R.id.clearSearch);
        // Taps on the clear button are handled by ClearEpisodeListListener bound to this activity.
        clearSearchButton.setOnClickListener(new ClearEpisodeListListener(this));
        // Adds the first list fragment without animation; later rebuilds go through reloadFragment
        // with a replace.
        onToggled(false);
    }

    protected void refreshFragment() {
        updateAllPodcasts();
    }

    @Override
    public void cleanupHelper() {
        super.cleanupHelper();
        refreshData();
    }

    @Override
    protected void onLeftDrawerClosed() {
        super.onLeftDrawerClosed();
        if (busy) {
            // onLeftDrawerOpened clears the refresh icon; while a job is still busy,
            // RefreshActionRunnable is posted 250 ms after the drawer closes.
            new Handler().postDelayed(new RefreshActionRunnable(this), 250L);
        }
    }

    @Override
    protected void onLeftDrawerOpened() {
        super.onLeftDrawerOpened();
        ActivityHelper.setMenuIconClearingView(refreshMenuItem, R.drawable.ic_menu_refresh);
    }

    @Override
    public void refreshData() {
        // The refresh icon animates and the fragment shows its refreshing state exactly while
        // isSearching() returns true; otherwise the static icon is restored.
        boolean refreshing = isSearching();
        if (refreshing) {
            ActivityHelper.startMenuAnimation(this, refreshMenuItem, getActionButton(R.layout.refresh_action_view), R.anim.update_anim);
        } else {
            ActivityHelper.setMenuIconClearingView(refreshMenuItem, R.drawable.ic_menu_refresh);
        }

        if (controller instanceof EpisodeListFragment) {
            EpisodeListFragment fragment = (EpisodeListFragment) controller;
            fragment.setRefreshing(refreshing);
        }
    }

    @Override
    protected void onFlagsChanged(boolean hideRead, boolean does) {
        onUpdate();
    }

    protected Cursor queryEpisodes(boolean syncList) {
        boolean hasSelection = !TextUtils.isEmpty(getBaseSelection());
        System.currentTimeMillis();
        // Appends the search clause to the base selection, adding " AND " only when both are
        // non-empty. Example: base "seen_status = 1" with query "news" gives "seen_status = 1 AND
        // " plus the clause for "news"; an empty base gives the clause alone; an empty query
        // leaves the base unchanged.
        String finalQuery = getBaseSelection() + (TextUtils.isEmpty(searchQuery) ? "" : ((hasSelection ? " AND " : "") + dataManager.buildSearchClause(searchQuery)));
        return dataManager.queryEpisodes(isFilterEnabled(), finalQuery, getSortOrder(), getMaxItems(), syncList);
    }

    @Override
    protected void onEpisodeChanged(long id, PlayerState state) {
        super.onEpisodeChanged(id, state);
        // Refreshes the list only when PlayerHelper.canReleaseEpisode accepts the id and state;
        // onEpisodeEvent below refreshes unconditionally.
        if (PlayerHelper.canReleaseEpisode(id, state))
            onUpdate();
    }

    @Override
    protected void onEpisodeEvent(long id, PlayerState state) {
        super.onEpisodeEvent(id, state);
        onUpdate();
    }

    @Override
    public void initPlayerBar() {
        // Opens dialog 10 only during a search and never while the activity is finishing.
        if (isSearching() && !isFinishing())
            openDialog(10);
    }

    @Override
    public boolean isPlayerShown() {
        return true;
    }

    protected abstract boolean isFilterEnabled();

    protected abstract String getBaseSelection();

    protected abstract String getSortOrder();

    protected abstract int getMaxItems();

    /**
     * Marks every episode of the base selection read or unread. The user confirms when more than
     * one episode changes.
     */
    protected void setAllSelected(boolean markRead) {
        String where = getBaseSelection();
        // Marking read counts through countEpisodesWhere with true and the bare selection; marking
        // unread counts with false and only rows whose seen_status is 1.
        long count = markRead ? dataManager.countEpisodesWhere(true, where) : dataManager.countEpisodesWhere(false, where + " AND seen_status = 1");
        if (count > 0) {
            showConfirmDialog(new MarkPodcastEpisodesReadTask(where, markRead), null,
                    (markRead ? getString(R.string.markAllRead) : getString(R.string.markAllUnRead)) + "...",
                    markRead ? getString(R.string.confirmEpisodesRead) : getString(R.string.confirmEpisodesUnRead), count > 1);
        } else {
            // With nothing to change, no task starts and only a toast is shown.
            ActivityHelper.showToast(this, markRead ? getString(R.string.noEpisodeMarkedRead) : getString(R.string.noEpisodeMarkedUnRead));
        }
    }

    public List getEpisodes() {
        // Each call runs a fresh query, so the result reflects the search and selection in force
        // at call time.
        return CursorMapper.readEpisodes(queryEpisodes(false), false);
    }

    public List getEpisodesToSync() {
        // Same query with syncList set to true, read back as ids only.
        return CursorMapper.readIds(queryEpisodes(true));
    }

    @Override
    public Cursor getEpisodeCursor() {
        Cursor cursor = queryEpisodes(false);
        // A null cursor counts as 0 and a negative count is clamped to 0, so episodeCount stays
        // valid for the menu check and the controller.
        episodeCount = cursor != null ? cursor.getCount() : 0;
        episodeCount = episodeCount < 0 ? 0 : episodeCount;
        if (null != controller)
            controller.setCurrentThreadPriority(episodeCount);
        return cursor;
    }

    @Override
    public void onToggled(boolean animated) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Each call makes a new retained fragment and registers it as controller before
        // committing, so the controller always points at the newest list.
        EpisodeListFragment newFragment = new EpisodeListFragment();
        newFragment.setRetainInstance(true);

        setPlayerController(newFragment);

        if (animated) {
            fragmentTransaction.replace(R.id.episodesListFragment, newFragment);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        } else {
            fragmentTransaction.add(R.id.episodesListFragment, newFragment);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        }
        // The swap is not placed on the back stack, and commitAllowingStateLoss lets it run even
        // after state has been saved.
        fragmentTransaction.disallowAddToBackStack();
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void openDialog(int requestCode) {
        switch (requestCode) {
            case 22: // Sort options dialog
                // Passes -1L to the sort dialog.
                ActivityHelper.showDialogFragment(AbstractEpisodeListActivity.this, EpisodeListSortDialog.newInstance(-1L));
                break;

            default:
                super.openDialog(requestCode);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A refresh request updates all podcasts only when no search is active; during a search it
        // is ignored.
        if (!isSearching()) {
            updateAllPodcasts();
        }
    }

    @Override
    public void refreshList() {
        // Goes through cleanupHelper, which in this class ends in refreshData to update the
        // refresh icon and fragment state.
        cleanupHelper();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing "query" extra clears the search, since setSearchQuery maps null to an empty
        // string.
        setSearchQuery(intent.getStringExtra("query"));
        onUpdate();
    }

    public void setSearchQuery(String query) {
        // Trims surrounding whitespace, so "  news " is stored as "news" and a blank query becomes
        // empty, turning the search off.
        searchQuery = query == null ? "" : query.trim();
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        // Relies on the banner views found in initPlayerController; the banner text is filled with
        // the resultsFor string only while a query is set.
        boolean hide = TextUtils.isEmpty(searchQuery);
        if (hide) {
            searchResultLayout.setVisibility(View.GONE);
        } else {
            searchResultsView.setText(getString(R.string.resultsFor, searchQuery));
            searchResultLayout.setVisibility(View.VISIBLE);
        }
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    private void resetFilter() {
        // Acts only when the controller is an EpisodeListFragment, asking it to refresh with -1L,
        // 0, 0.
        if (controller instanceof EpisodeListFragment) {
            ((EpisodeListFragment) controller).refreshEpisodeItem(-1L, 0, 0);
        }
    }

    @Override
    protected void refreshViews() {
        resetFilter();
        onUpdate();
    }

    @Override
    protected void updateAll(long podcastId) {
        resetFilter();
        onUpdate();
    }

    protected void onListCleared() {

    }
}
