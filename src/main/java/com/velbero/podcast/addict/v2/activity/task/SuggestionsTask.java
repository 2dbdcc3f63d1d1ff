/*
 * Fetches podcast suggestions from the web service behind a cancellable dialog and stores them.
 * doWork checks the network, syncs subscriptions, downloads the suggestions, merges them as
 * podcasts into the database and replaces the stored suggestion list with their ids. It returns 1
 * on success, -1 when the network check fails and -2 when fetching or storing throws. On finish or
 * cancel, an attached activity, which must be an AbstractActivity, gets onUpdate. onTaskResult
 * turns the code and suggestion count into a toast unless silent suppresses it.
 */
package com.velbero.podcast.addict.v2.activity.task;

import com.crash.reporting.CrashReporter;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.AbstractActivity;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.EpisodeBulkActions;
import com.velbero.podcast.addict.v2.util.NetworkUtils;
import com.velbero.podcast.addict.v2.util.WebServices;
import com.velbero.podcast.addict.v2.util.WebTools;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SuggestionsTask extends DialogAsyncTask {

    private final long failureResult = -1;
    private final long errorResult = -2;
    private final long successResult = 1;
    private boolean checkConnection = false;
    private boolean silent = false;
    /**
     * Filled by doWork on the worker thread and read by onTaskResult on the UI thread to count the
     * results.
     */
    private final List suggestions = new ArrayList<>();
    private final PodcastAddictApplication application;
    private final PodcastDatabase database;

    public SuggestionsTask(boolean checkConnection, boolean silent) {
        super();
        this.checkConnection = checkConnection;
        this.silent = silent;
        application = PodcastAddictApplication.getInstance();
        database = application.getDatabase();
    }

    @Override
    public void prepareDialog() {
        if (progressDialog != null) {
            progressDialog.setTitle(null);
            progressDialog.setMessage(message);
            configureCancel(true);
        }
    }

    @Override
    protected Long doWork(List... input) {
        super.doWork(input);

        long result = successResult;
        if (context != null) {
            // Proceeds when checkConnection is set and the device is connected, or when
            // isNetworkAllowed passes whatever checkConnection is.
            if ((checkConnection && NetworkUtils.isConnected(context)) || NetworkUtils.isNetworkAllowed(context, 1)) {

                // Check if we are inside a walled garden
                if (WebTools.isWalledGarden()) {
                    // Only reports the probe's HTTP response code; the update still goes ahead.
                    CrashReporter.report(new Exception("[Walled Garden] Update Podcasts suggestions: "
                            + WebTools.getHttpResponseCode("http://clients3.google.com/generate_204")));
                }

                EpisodeBulkActions.syncSubscriptions(context, true);

                try {
                    final List list = WebServices.retrievePodcastSuggestions(context);
                    if (list != null) {
                        suggestions.addAll(list);
                        // Merging is skipped for an empty list, but replaceSuggestions is still
                        // called with an empty id list.
                        if (!suggestions.isEmpty()) {
                            database.mergePodcasts(suggestions, false, false);
                        }
                        database.replaceSuggestions(ActivityHelper.extractPodcastIds(suggestions), 0);
                    }
                } catch (final SocketTimeoutException e) {
                    // Every failure path calls getServerUrl and returns the error code. Timeouts
                    // and unknown hosts are the only failures not sent to the crash reporter.
                    WebServices.getServerUrl();
                    result = errorResult;
                } catch (final UnknownHostException e) {
                    WebServices.getServerUrl();
                    result = errorResult;
                } catch (final IOException e) {
                    CrashReporter.report(e);
                    WebServices.getServerUrl();
                    result = errorResult;
                } catch (final JSONException e) {
                    CrashReporter.report(e);
                    WebServices.getServerUrl();
                    result = errorResult;
                } catch (final Throwable e) {
                    CrashReporter.report(e);
                    WebServices.getServerUrl();
                    result = errorResult;
                }
            } else {
                result = failureResult;
            }
        }

        return result;
    }

    @Override
    protected void onTaskFinished(final Long result) {
        synchronized (lock) {
            if (activity != null) {
                // Set here as well as in the base class so isFinished already reads true while
                // onUpdate runs.
                finished = true;
                ((AbstractActivity) activity).onUpdate();
            }
        }
        super.onTaskFinished(result);
    }

    @Override
    protected void onTaskCancelled() {
        // Cancellation bypasses onTaskFinished, so the activity is refreshed here as well.
        synchronized (lock) {
            if (activity != null) {
                finished = true;
                ((AbstractActivity) activity).onUpdate();
            }
        }
    }

    @Override
    public void onTaskResult(final long result) {
        final StringBuilder builder = new StringBuilder();

        // silent hides only the failure, error and empty-result messages. For example, result 1
        // with 3 suggestions still shows the plural count for 3, while silent with -1 shows
        // nothing.
        if ((!silent) && (result == failureResult)) {
            builder.append(context.getString(R.string.connection_failure));
        } else if ((!silent) && (result == errorResult)) {
            builder.append(context.getString(R.string.serverUnavailableRetryLater));
        } else if (result == successResult) {
            if (suggestions.isEmpty()) {
                if (!silent) {
                    builder.append(context.getString(R.string.noPodcastResult));
                }
            } else {
                builder.append(context.getResources().getQuantityString(R.plurals.podcasts, suggestions.size(), suggestions.size()));
            }
        }

        if (builder.length() > 0) {
            ActivityHelper.showToast(context, builder.toString());
        }
    }
}
