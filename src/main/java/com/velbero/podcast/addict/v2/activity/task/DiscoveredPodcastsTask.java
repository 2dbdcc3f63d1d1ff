/*
 * Fetches a ranked or filtered list of podcasts from the web service in pages and stores each page
 * as the playlist of the given type. doWork loops over fetchPodcasts, which picks the web-service
 * call by PlaylistType and uses totalCount as the offset, then merges each page into the database
 * and passes it to saveResults. totalCount is shared by the loop, saveResults and onTaskResult, so
 * the order in which it is updated matters. The result code returned by doWork selects the toast
 * in onTaskResult, while onTaskFinished and onTaskCancelled mark the task finished and refresh the
 * attached activity.
 */
package com.velbero.podcast.addict.v2.activity.task;

import com.velbero.podcast.addict.v2.CategoryType;
import com.velbero.podcast.addict.v2.PlaylistType;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.AbstractActivity;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.model.FileEntry;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.util.NetworkUtils;
import com.velbero.podcast.addict.v2.util.WebServices;
import com.velbero.podcast.addict.v2.util.WebTools;
import com.crash.reporting.CrashReporter;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class DiscoveredPodcastsTask extends DialogAsyncTask {
    private final PodcastAddictApplication application;
    private final PodcastDatabase podcastManager;
    private final PlaylistType type;
    private final FileEntry filter;
    /**
     * Result codes returned from doWork and matched in onTaskResult. The success code is the
     * starting value, and the two negative codes replace it on failure.
     */
    private final long connectionFailureCode = -1;
    private final long serverErrorCode = -2;
    private final long successCode = 1;
    /**
     * Paging stops at the first page shorter than 50 items or once 250 items have been collected,
     * so at most five full pages are requested.
     */
    private final int pageSize = 50;
    private final int maxResults = 250;
    private boolean checkNetwork = false;
    private boolean silent = false;
    /**
     * Running number of podcasts received. It is the offset for the next page, the count passed
     * with each saved page, and the number shown in the toast.
     */
    private int totalCount = 0;

    /**
     * filter may be null. In that case no category path is sent and the playlist is stored under
     * CategoryType.NONE.
     */
    public DiscoveredPodcastsTask(PlaylistType type, final FileEntry filter, boolean checkNetwork, final boolean silent) {
        application = PodcastAddictApplication.getInstance();
        podcastManager = application.getDatabase();
        this.type = type;
        this.filter = filter;
        this.checkNetwork = checkNetwork;
        this.silent = silent;
    }

    @Override
    public void prepareDialog() {
        if (progressDialog != null) {
            progressDialog.setTitle(null);
            progressDialog.setMessage(message);
            configureCancel(true);
            // setCancelable(false) stops the dialog from being dismissed with the back key, so
            // cancelling has to go through what configureCancel set up.
            progressDialog.setCancelable(false);
        }
    }

    @Override
    protected Long doWork(List... params) {
        super.doWork(params);
        // A null context leaves this value unchanged, so the task reports success without doing
        // any work.
        long result = successCode;
        if (context != null) {
            // Work goes ahead when the caller asked for a connectivity check and a connection
            // exists, or when NetworkUtils allows network use with argument 1. Otherwise the
            // connection-failure code is returned.
            if ((checkNetwork && NetworkUtils.isConnected(context)) || NetworkUtils.isNetworkAllowed(context, 1)) {

                // The condition is only sent to crash reporting, together with the HTTP code of a
                // probe request; the fetch still goes ahead.
                if (WebTools.isWalledGarden()) { // there is an issue with a walled Garden...
                    CrashReporter.report(new Exception("[Walled Garden] Update Discovered Podcasts (" + type.name() + ") : " + WebTools.getHttpResponseCode("http://clients3.google.com/generate_204")));
                }

                try {
                    // Example: with 120 podcasts available, pages of 50, 50 and 20 arrive. The
                    // third page is shorter than pageSize, so the loop ends with totalCount at
                    // 120.
                    do {
                        List<Podcast> episodes = fetchPodcasts();
                        if (episodes != null) {
                            if (!episodes.isEmpty()) {
                                // An empty page skips the merge but is still passed to
                                // saveResults, so the stored playlist is replaced even when
                                // nothing came back.
                                podcastManager.mergePodcasts(episodes, false, false);
                            }
                            // saveResults runs before totalCount grows, so the count it passes is
                            // the offset at which this page starts.
                            saveResults(episodes);
                            totalCount = totalCount + episodes.size();
                            if (episodes == null || episodes.size() < pageSize || totalCount >= maxResults) {
                                break;
                            }
                        } else {
                            // A null page ends paging and leaves the result at success.
                            break;
                        }
                    }
                    while (true);
                } catch (SocketTimeoutException e) {
                    result = serverErrorCode;
                    WebServices.getServerUrl();
                } catch (UnknownHostException e) {
                    result = serverErrorCode;
                    WebServices.getServerUrl();
                } catch (IOException e) {
                    result = serverErrorCode;
                    CrashReporter.report(e);
                    WebServices.getServerUrl();
                } catch (JSONException e) { // the server returned an unexpected response => considering this to be a server malfunction
                    result = serverErrorCode;
                    CrashReporter.report(e);
                    WebServices.getServerUrl();
                } catch (Throwable e) {
                    result = serverErrorCode;
                    CrashReporter.report(e);
                    WebServices.getServerUrl();
                }
            } else {
                result = connectionFailureCode;
            }
        }

        return result;
    }

    /**
     * Stores the IDs from one page as the playlist for this type and category, passing totalCount
     * with them.
     */
    private void saveResults(List<Podcast> podcasts) {
        if (podcasts != null) {
            final CategoryType category = filter == null ? CategoryType.NONE : filter.getCategory();
            podcastManager.replaceFilteredPlaylistByFilter(type, category, ActivityHelper.extractPodcastIds(podcasts), totalCount);
        }
    }

    /**
     * Requests pageSize items starting at offset totalCount. Top audio and top video share one
     * call and are told apart by a boolean. Any other type returns an empty list, which ends
     * paging after one save.
     */
    private List<Podcast> fetchPodcasts() throws IOException, JSONException {
        final List<Podcast> podcasts;
        final String categoryFilter = filter == null ? null : filter.getPath();
        switch (type) {
            case NEW_PODCASTS:
                podcasts = WebServices.retrieveNewPodcasts(context, categoryFilter, totalCount, pageSize);
                break;
            case TRENDING_PODCASTS:
                podcasts = WebServices.retrieveTrendingPodcasts(context, categoryFilter, totalCount, pageSize);
                break;
            case TOP_AUDIO_PODCASTS:
                podcasts = WebServices.retrieveTopPodcasts(context, true, categoryFilter, totalCount, pageSize);
                break;
            case TOP_VIDEO_PODCASTS:
                podcasts = WebServices.retrieveTopPodcasts(context, false, categoryFilter, totalCount, pageSize);
                break;
            default:
                podcasts = new ArrayList<>();
                break;
        }
        return podcasts;
    }

    @Override
    protected void onTaskFinished(Long result) {
        // Setting finished and refreshing the activity both happen under the lock, so the activity
        // reference cannot change between the null check and the call.
        synchronized (lock) {
            if (activity != null) {
                finished = true;
                ((AbstractActivity) activity).onUpdate();
            }
        }
        super.onTaskFinished(result);
    }

    @Override
    protected void onTaskCancelled() {
        // On cancellation the activity is refreshed as well, so it is updated even when paging was
        // cut short.
        synchronized (lock) {
            if (activity != null) {
                finished = true;
                ((AbstractActivity) activity).onUpdate();
            }
        }
    }

    @Override
    public void onTaskResult(long result) {
        StringBuilder sb = new StringBuilder();
        // silent suppresses the failure messages and the empty-result message, but a non-zero
        // count is still announced.
        if (!silent && result == connectionFailureCode) {
            sb.append(context.getString(R.string.connection_failure));
        } else if (!silent && result == serverErrorCode) {
            sb.append(context.getString(R.string.serverUnavailableRetryLater));
        } else if (result == successCode) {
            if (totalCount == 0) {
                if (!silent) {
                    sb.append(context.getString(R.string.noPodcastResult));
                }
            } else {
                // The plural form is chosen by totalCount and formatted with it; for example, 120
                // picks the plural form for 120 and shows "120".
                sb.append(context.getResources().getQuantityString(R.plurals.podcasts, totalCount, totalCount));
            }
        }
        if (sb.length() > 0) {
            ActivityHelper.showToast(context, sb.toString());
        }

    }

}
