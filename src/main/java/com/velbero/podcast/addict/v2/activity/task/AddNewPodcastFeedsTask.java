/*
 * Adds a batch of feed URLs to the podcast library in the background, with an optional progress
 * dialog. doWork trims and normalizes each URL. Podcasts already stored under that URL get their
 * subscription updated; unknown URLs become new podcasts, which are added to the library and
 * optionally submitted and recorded. A subscription sync then starts. When the work ends,
 * onTaskFinished broadcasts a subscription update, dismisses the dialog and calls the callback
 * before the base class finishes.
 */
package com.velbero.podcast.addict.v2.activity.task;

import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Log;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.TaskCallback;
import com.velbero.podcast.addict.v2.activity.AbstractActivity;
import com.velbero.podcast.addict.v2.activity.AbstractWorkerActivity;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.EpisodeBulkActions;
import com.velbero.podcast.addict.v2.helpers.EventBroadcaster;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.model.helper.PodcastFactory;
import com.velbero.podcast.addict.v2.util.WebTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AddNewPodcastFeedsTask extends DialogAsyncTask {

    /**
     * Raw collection whose elements are cast to String in doWork, so every non-null element must
     * be a String.
     */
    private final Collection feedUrls;
    private final boolean subscribe;
    private final boolean silent;
    private final TaskCallback callback;

    /**
     * The changed argument seeds urlChanged, which doWork may still switch to true during the
     * batch.
     */
    public AddNewPodcastFeedsTask(Collection urls, boolean subscribed, boolean changed, boolean silent, TaskCallback callback) {
        subscribe = subscribed;
        urlChanged = changed;
        feedUrls = urls;
        this.silent = silent;
        this.callback = callback;
    }

    @Override
    public void prepareDialog() {
        // Silent mode drops the dialog entirely and also suppresses publishProgress in doWork.
        if (silent) {
            progressDialog = null;
        } else if ((progressDialog != null) && (activity != null)) {
            progressDialog.setTitle(context.getString(R.string.addingNewPodcasts));
            progressDialog.setMessage(message);
        }
    }

    /**
     * True if the caller flagged a change or any URL changed under normalization. Once true it
     * stays true for the rest of the batch.
     */
    private boolean urlChanged;

    @SuppressWarnings("unchecked")
    @Override
    protected Long doWork(List... params) {
        super.doWork(params);

        // The returned value stays fixed at 1; onTaskResult counts feedUrls instead of using it.
        long newEpisodesCount = 1;
        long timeTest = System.currentTimeMillis();
        if ((feedUrls != null) && !feedUrls.isEmpty()) {

            if (!silent) {
                publishProgress();
            }

            List<Long> ids = new ArrayList<>();
            List<Podcast> newPodcasts = new ArrayList<>();

            List<Podcast> inputUrlPodcasts = new ArrayList<>();
            for (Object object : feedUrls) {
                String url = (String) object;
                if (url != null) {
                    url = url.trim();
                    // Null entries and entries that are empty after trimming, such as "  ", are
                    // skipped without any message.
                    if (!TextUtils.isEmpty(url)) {
                        StringBuilder urlSb = new StringBuilder();
                        DatabaseUtils.appendEscapedSQLString(urlSb, url);
                        String trimmedUrl = url;
                        // Normalize the URL
                        url = WebTools.normalizeUrl(url, true, false);
                        // The comparison is against the trimmed text, so surrounding whitespace
                        // alone never sets urlChanged.
                        if (!urlChanged && !trimmedUrl.equals(url)) {
                            urlChanged = true;
                        }
                        // The lookup uses the normalized URL, so different spellings that
                        // normalize alike resolve to the same stored podcast.
                        Podcast podcast = PodcastAddictApplication.getInstance().getDatabase().getPodcastByFeedUrl(url);
                        if (podcast != null) {
                            PodcastHelper.updateFeedUrl(podcast, url);
                            inputUrlPodcasts.add(podcast);
                            if (!podcast.isComplete()) {
                                ids.add(podcast.getKey());
                            }
                            Podcast existingPodcast = PodcastAddictApplication.getInstance().getPodcast(podcast.getKey());
                            // The in-memory copy gets its subscribed flag from subscribe,
                            // keeping it in step with the settings applied below.
                            if (existingPodcast != null) {
                                existingPodcast.setSubscribed(subscribe);
                            }
                            PodcastHelper.updateSubscription(podcast, subscribe, false);
                        } else {
                            Podcast newPodcast = PodcastFactory.createPodcast(url, -1, subscribe);
                            // When the factory returns null the URL is dropped silently and does
                            // not count toward the sync below.
                            if (newPodcast != null) {
                                newPodcasts.add(newPodcast);
                            }
                        }
                    }
                }
            }

            if (!newPodcasts.isEmpty()) {
                // New podcasts join inputUrlPodcasts so that the sync runs whenever at least one
                // URL was accepted, whether it was existing or new.
                inputUrlPodcasts.addAll(newPodcasts);
                // Add new podcasts to library
                PodcastFactory.addToLibrary(activity, newPodcasts, false);
                List<Long> podcastIds = ActivityHelper.extractPodcastIds(newPodcasts);
                // Submission is limited to the newly created podcasts and happens only when some URL
                // was rewritten during this batch or the caller said it had changed.
                if (urlChanged) {
                    EpisodeBulkActions.submitNewPodcasts(activity, podcastIds);
                }
                if (subscribe) {
                    EpisodeBulkActions.recordSubscriptionActions(podcastIds, true, false);
                }
            }

            if (!inputUrlPodcasts.isEmpty()) {
                // Only the ids of newly created podcasts are passed to updatePodcasts; existing
                // podcasts updated above are not included.
                if (subscribe && activity instanceof AbstractWorkerActivity) {
                    ((AbstractWorkerActivity) activity).updatePodcasts(ActivityHelper.extractPodcastIds(newPodcasts));
                }
                EpisodeBulkActions.syncSubscriptionsAsync(PodcastAddictApplication.getInstance());
            }
        }

        Log.d("AddNewPodcastFeedsTask", ("New feeds added in " + (System.currentTimeMillis() - timeTest)) + "ms" );
        return newEpisodesCount;
    }


    @Override
    protected void onTaskFinished(Long result) {
        if (context != null) {
            EventBroadcaster.updateSubscriptions(context, null);
        }

        // The activity is cast to AbstractActivity, so the hosting activity must be one. The
        // dialog is dismissed only while it is showing and the activity is not finishing.
        if ((activity != null) && (progressDialog != null) && !((AbstractActivity) activity).isFinishing() && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (callback != null) {
            callback.onTaskComplete(activity, null);
        }

        super.onTaskFinished(result);
    }

    @Override
    public void onTaskResult(long result) {
        // The count covers every entry in feedUrls, including skipped blanks. For example, three
        // entries with one blank still shows 3.
        if (activity != null) {
            int size = feedUrls.size();
            ActivityHelper.showToast(activity, ((AbstractActivity) activity).getResources()
                    .getQuantityString(R.plurals.podcastsAdded, size, size));
        }
    }
}
