/*
 * Fetches the podcasts of each network in a list of network IDs and merges them into the database,
 * counting how many podcasts each network gained. doWork walks the IDs and publishes each
 * network's name so updateMessage can show it in the dialog. It keeps a single result code that
 * later failures overwrite. newPodcastCount is shared between doWork and onTaskResult.
 * onTaskFinished refreshes the activity only when it is a TeamPodcastListActivity, then asks the
 * application to refresh.
 */
package com.velbero.podcast.addict.v2.activity.task;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.AbstractActivity;
import com.velbero.podcast.addict.v2.activity.TeamPodcastListActivity;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.model.MediaFile;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.util.NetworkUtils;
import com.velbero.podcast.addict.v2.util.WebServices;
import com.crash.reporting.CrashReporter;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class PodcastRefreshTask extends DialogAsyncTask {
    private final PodcastAddictApplication application;
    private final PodcastDatabase podcastManager;
    private final long connectionFailureCode = -1;
    private final long serverErrorCode = -2;
    private final long successCode = 1;
    private boolean checkNetwork = false;
    private boolean silent = false;
    /**
     * Total growth over all networks, measured per network as its podcast count after the merge
     * minus the count before.
     */
    private int newPodcastCount = 0;

    public PodcastRefreshTask(boolean checkNetwork, boolean silent) {
        this.checkNetwork = checkNetwork;
        this.silent = silent;
        application = PodcastAddictApplication.getInstance();
        podcastManager = application.getDatabase();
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
    protected void updateMessage(String... values) {
        // Shows the first published value, a network name, inside the updateNetworkPodcast string.
        // The lock keeps the activity check and the dialog update together.
        synchronized (lock) {
            if (activity != null) {
                if (values != null && values.length > 0) {
                    progressDialog.setMessage(context.getString(R.string.updateNetworkPodcast, values[0]));
                }
            }
        }
        super.updateMessage(values);
    }

    @Override
    protected Long doWork(List... params) {
        super.doWork(params);
        long result;
        // A missing context or a missing ID list is reported as a connection failure, not as a
        // server error.
        if (context == null || params == null || params.length <= 0 || params[0] == null) {
            result = connectionFailureCode;
        } else {
            result = successCode;
            // IDs with no known network, or whose network language is not eligible, are skipped
            // silently.
            for (Long networkId : (List<Long>) params[0]) {
                // Cancellation is checked only between networks, so a fetch in progress finishes
                // before the loop stops.
                if (isCancelled()) {
                    break;
                }
                MediaFile source = application.getMediaFile(networkId);
                if (source != null) {
                    // The connectivity gate is checked for each network. When it fails, the code
                    // becomes connection failure, but the loop goes on, a later error can replace
                    // the code, and a later success never resets it.
                    if ((checkNetwork && NetworkUtils.isConnected(context)) ||
                            NetworkUtils.isNetworkAllowed(context, 1)) {
                        if (application.isEligibleNetwork(source.getLanguage())) {
                            publishProgress(source.getName());
                            try {
                                List<Podcast> results = WebServices.retrieveNetworkPodcasts(source);
                                if (!results.isEmpty()) {
                                    // Counting before and after the merge gives the number of
                                    // podcasts actually added. For example, 12 before and 15 after
                                    // adds 3, while a merge that only updates existing rows adds
                                    // 0.
                                    final long before = podcastManager.countPodcastsOfTeam(networkId);
                                    podcastManager.mergePodcasts(results, true, true);
                                    final long after = podcastManager.countPodcastsOfTeam(networkId);
                                    // This guard stops a shrinking count from ever lowering the
                                    // total.
                                    if (after > before) {
                                        newPodcastCount = newPodcastCount + (int) (after - before);
                                    }
                                }
                            } catch (IOException e) {
                                // An error on one network sets the server-error code, and the loop
                                // moves on to the next network.
                                result = serverErrorCode;
                                CrashReporter.report(e);
                                WebServices.getServerUrl();
                            } catch (JSONException e) { // the server returned an unexpected response => considering this to be a server malfunction
                                result = serverErrorCode;
                                CrashReporter.report(e);
                                WebServices.getServerUrl();
                            } catch (Exception e) {
                                result = serverErrorCode;
                                CrashReporter.report(e);
                                WebServices.getServerUrl();
                            }
                        }
                    } else {
                        result = connectionFailureCode;
                    }
                }
            }
        }
        return result;

    }

    @Override
    protected void onTaskFinished(Long result) {
        synchronized (lock) {
            // instanceof is false for null, so no separate null check is needed.
            final boolean displayedFromTeamActivity = activity instanceof TeamPodcastListActivity;
            if (displayedFromTeamActivity) {
                finished = true;
                ((AbstractActivity) activity).onUpdate();
            }
        }
        super.onTaskFinished(result);
        // Called after super.onTaskFinished on every finish, whatever activity is attached.
        application.refreshAfterUpdate();
    }

    @Override
    protected void onTaskCancelled() {
        // Cancellation refreshes any attached activity, not only the team list.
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
        if (!silent && result == connectionFailureCode) {
            sb.append(context.getString(R.string.connection_failure));
        } else if (!silent && result == serverErrorCode) {
            sb.append(context.getString(R.string.serverUnavailableRetryLater));
        } else if (result == successCode && !silent) {
            if (newPodcastCount == 0) {
                sb.append(context.getString(R.string.noNewPodcast));
            } else {
                // Example: a newPodcastCount of 3 picks the plural form for 3 with 3 formatted in.
                sb.append(context.getResources().getQuantityString(R.plurals.newPodcasts, newPodcastCount, newPodcastCount));
            }
        }
        if (sb.length() > 0) {
            ActivityHelper.showToast(context, sb.toString());
        }
    }

}
