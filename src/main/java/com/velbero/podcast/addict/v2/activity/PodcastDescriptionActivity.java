/*
 * Shows podcast descriptions in a swipeable ViewPager over a list of podcast ids passed in the
 * "podcastIds" extra, opening at "podcastIndex". loadArguments checks the index, selects that
 * podcast, builds the pager adapter and attaches the underline indicator, which then reports page
 * changes to onPageSelected. selectPodcast keeps currentIndex, currentPodcast and viewHolder in
 * step, and resolveViewHolder later finds the holder from the page view whose id equals
 * currentIndex. onUpdate re-reads the current podcast from the application and refreshes that
 * holder, while updateCurrentPodcast keeps the activity intent on the podcast shown.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.task.SinglePodcastRefreshTask;
import com.velbero.podcast.addict.v2.adapter.PodcastDescriptionPagerAdapter;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.Collections;
import java.util.List;

/**
 * PodcastDescriptionActivity display a list of podcast description
 */
public class PodcastDescriptionActivity extends AbstractWorkerActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager = null;
    private PageIndicator pageIndicator = null;
    private PodcastDescriptionPagerAdapter pagerAdapter = null;

    /**
     * Podcast keys as Long values; a position in this list is the pager position.
     */
    private List podcastIds = null;
    private Podcast currentPodcast = null;
    /**
     * Cached holder of the current page; reset to null on each selection so resolveViewHolder
     * looks it up again.
     */
    private PodcastDescriptionViewHolder viewHolder = null;

    private ViewGroup rootLayout;
    /**
     * Index into podcastIds of the page shown, also used as the view id of that page.
     */
    private int currentIndex;

    public PodcastDescriptionActivity() {
        // The application singleton supplies the string because the activity has no attached
        // context while its constructor runs.
        fragmentKey = PodcastAddictApplication.getInstance().getString(R.string.help_podcast_description);
    }

    @Override
    protected void initPlayerController() {
        super.initPlayerController();

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        rootLayout = (ViewGroup) findViewById(R.id.rootLayout);
        pageIndicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
    }

    private void loadArguments(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            podcastIds = (List) extras.getSerializable("podcastIds");
            int index = extras.getInt("podcastIndex");
            // Example: with three ids only indexes 0 to 2 pass; a missing "podcastIndex" reads as
            // 0.
            if (index >= 0 && index < podcastIds.size()) {
                selectPodcast(index);
            } else {
                ActivityHelper.showToast(this, getString(R.string.episodeOpeningFailure));
                Log.e("PodcastDescriptionActivity", "Failed to open podcast...");
                finish();
            }
        }

        // Also catches an intent without extras and a valid index whose podcast the application
        // cannot find.
        if (currentPodcast == null) {
            ActivityHelper.showToast(this, getString(R.string.episodeOpeningFailure));
            Log.e("PodcastDescriptionActivity", "Failed to open episode...");
            finish();
        }

        pagerAdapter = new PodcastDescriptionPagerAdapter(this, rootLayout, podcastIds);
        viewPager.setAdapter(pagerAdapter);

        pageIndicator.setViewPager(viewPager);
        // The change listener is set on the indicator, which is bound to the pager, so page
        // changes reach onPageSelected through it.
        pageIndicator.setOnPageChangeListener(this);
        // Moves to the requested page; a freshly set adapter starts at position 0.
        pageIndicator.setCurrentItem(currentIndex);
    }

    private void updateCurrentPodcast() {
        if (currentPodcast != null) {
            // Keeps the activity's intent on the current podcast. Loading it here would rebuild
            // the adapter at every page change and leave only this podcast to page through.
            setIntent(PodcastHelper.createIntent(currentPodcast));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.podcast_description);
        
        onLoadRequested(true);

        // Views must exist before loadArguments, which hands rootLayout to the adapter and wires
        // the pager and indicator.
        initPlayerController();

        /**
         * Load passed arguments
         */
        loadArguments(getIntent());

        updateCurrentPodcast();

        onUpdate();

        restoreRetainedState();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent rebuilds the adapter from its own extras, replacing the previous list of
        // podcasts.
        loadArguments(intent);
        updateCurrentPodcast();
        onUpdate();
    }

    @Override
    public Cursor getEpisodeCursor() {
        return null;
    }

    @Override
    public boolean isPlayerShown() {
        return true;
    }

    @Override
    public void initPlayerBar() {
    }

    @Override
    public void refreshData() {
    }

    @Override
    protected boolean isDrawerEnabled() {
        return AppPreferences.isPodcastDescriptionHelpDisplay();
    }

    @Override
    public void onPostInit() {
        AppPreferences.setPodcastDescriptionHelpDisplay(false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Do nothing
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Do nothing
    }

    @Override
    public void onPageSelected(int position) {
        selectPodcast(position);
        // onLoadRequested gets true for every page except the first.
        onLoadRequested(position > 0);
        // The new page's holder may not be found yet; then the views are left for a later
        // onUpdate.
        if (resolveViewHolder()) {
            viewHolder.updateViews();
        }
        updateCurrentPodcast();
    }

    @Override
    public void updateUi() {
        onUpdate();
    }

    @Override
    protected void updateAll(long selectedEpisodePosition) {
        // Do nothing
    }

    @Override
    public void onUpdate() {
        // All pages are refreshed first; then the podcast is re-read by key so the holder shows
        // current data. With no current podcast the id is -1 and nothing more happens.
        pagerAdapter.notifyDataSetChanged();
        if (resolveViewHolder()) {
            long id = currentPodcast != null ? currentPodcast.getKey() : -1;
            if (id != -1) {
                currentPodcast = app.getPodcast(id);
                if (currentPodcast != null) {
                    viewHolder.updateViews();
                }
            }
        }
    }

    public boolean resolveViewHolder() {
        // True when a holder is cached or can be found. Example: after selecting page 2,
        // findViewById(2) must return a view whose tag is the holder, otherwise false is returned
        // and no views are refreshed.
        boolean updated = viewHolder != null;
        if (!updated) {
            View view = findViewById(currentIndex);
            if (view != null) {
                viewHolder = (PodcastDescriptionViewHolder) view.getTag();
                updated = true;
            }
        }
        return updated;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_description_option_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.customSettings:
                ActivityHelper.openPodcastPreferences(this, Long.valueOf(currentPodcast.getKey()));
                break;
            case R.id.updatePodcastDescription:
                if (currentPodcast != null) {
                    // The refresh runs on a one-element id list and only after the user confirms
                    // the dialog.
                    List podcastIds = Collections.singletonList(Long.valueOf(currentPodcast.getKey()));
                    showConfirmDialog(new SinglePodcastRefreshTask(), podcastIds, null, null, false);
                }
                break;
            case R.id.copyPodcastUrl:
                ActivityHelper.copyToClipboard(this, currentPodcast.getFeedUrl());
                break;
            default:
                super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void selectPodcast(int position) {
        currentIndex = position;
        // Entries of podcastIds are cast to Long to look up the podcast; clearing viewHolder
        // forces the next resolveViewHolder to find the new page's holder.
        currentPodcast = app.getPodcast((Long) podcastIds.get(currentIndex));
        viewHolder = null;
    }

    @Override
    protected void hideDialogs(int dialogId) {
    }
}
