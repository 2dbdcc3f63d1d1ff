/*
 * Downloads the list of networks from the web service, parses it and inserts it into the database,
 * keeping the entries returned by the insert as the new networks. doWork fills the networks list
 * and returns a result code. onTaskResult filters that list by eligible language, builds the toast
 * and asks the application to refresh the podcasts of those networks. onTaskFinished refreshes the
 * activity and then the application. The networks list is the state shared between the background
 * step and the result step.
 */
package com.velbero.podcast.addict.v2.activity.task;

import android.text.TextUtils;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.AbstractActivity;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.model.MediaFile;
import com.velbero.podcast.addict.v2.util.MiscUtils;
import com.velbero.podcast.addict.v2.util.NetworkUtils;
import com.velbero.podcast.addict.v2.util.TextHelper;
import com.velbero.podcast.addict.v2.util.WebServices;
import com.crash.reporting.CrashReporter;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class NetworkListUpdateTask extends DialogAsyncTask {
    private final PodcastAddictApplication application;
    private final PodcastDatabase podcastManager;
    private final long connectionFailureCode = -1;
    private final long serverErrorCode = -2;
    private final long successCode = 1;
    /**
     * Filled in doWork with what insertTeams returns and read back in onTaskResult. It stays empty
     * on any failure.
     */
    private final List<MediaFile> networks = new ArrayList<>();
    private final boolean silent;
    private boolean checkNetwork = false;
    /**
     * Also forced to true when the application has no podcasts yet. When set, the toast does not
     * list the networks by name.
     */
    private final boolean initialFetch;

    public NetworkListUpdateTask(boolean checkNetwork, final boolean silent, final boolean initialFetch) {
        this.checkNetwork = checkNetwork;
        this.silent = silent;
        application = PodcastAddictApplication.getInstance();
        this.initialFetch = initialFetch || application.getPodcasts().isEmpty();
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
    protected Long doWork(List... params) {
        super.doWork(params);
        long result = successCode;
        // A null context, or a failed network gate (a requested connectivity check, or else
        // NetworkUtils permission), gives the connection-failure code.
        if (context != null && ((checkNetwork && NetworkUtils.isConnected(context)) || NetworkUtils.isNetworkAllowed(context, 1))) {
            // Declared outside the try so the JSON error branch can include the raw response in
            // its report.
            String rawData = "";
            try {
                rawData = WebServices.retrieveNetworks();
                // An empty or null response counts as a server error.
                if (!TextUtils.isEmpty(rawData)) {
                    final List<MediaFile> results = WebServices.parseNetworksJson(rawData);
                    // While an update is running, the parsed data is dropped and success is
                    // returned with networks still empty, which the result step treats as no new
                    // network.
                    if (PodcastAddictApplication.getInstance().isUpdateRunning()) {
                        return result;
                    }
                    // An empty parsed list marks nothing as initialized, but the check time is
                    // still recorded.
                    if (!results.isEmpty()) {
                        networks.addAll(podcastManager.insertTeams(results));
                        AppPreferences.setNetworksInitialized(true);
                    }
                    AppPreferences.setNetworkUpdateDateChecks(System.currentTimeMillis());
                } else {
                    result = serverErrorCode;
                }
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
                WebServices.getServerUrl();
                result = serverErrorCode;
                // The report is wrapped so that a failure while building or sending it cannot
                // change the result.
                try {
                    CrashReporter.report(new Exception("UpdateNetworksTask() - Invalid JSON: " + TextHelper.nullToEmpty(rawData)  + " / " + MiscUtils.getErrorMessage(e)));
                } catch (Throwable t) {
                }
            } catch (Exception e) {
                result = serverErrorCode;
                CrashReporter.report(e);
                WebServices.getServerUrl();
            }
        } else {
            result = connectionFailureCode;
        }

        return result;
    }

    @Override
    protected void onTaskFinished(Long result) {
        synchronized (lock) {
            if (activity != null) {
                ((AbstractActivity) activity).onUpdate();
            }
        }
        super.onTaskFinished(result);
        // Runs after super.onTaskFinished, so the application refresh follows the activity update
        // and the base class's finishing steps.
        application.refreshAfterNetworkUpdate();
    }

    @Override
    public void onTaskResult(final long result) {
        StringBuilder sb = new StringBuilder();
        if (!silent && result == connectionFailureCode) {
            sb.append(context.getString(R.string.connection_failure));
        } else if (!silent && result == serverErrorCode) {
            sb.append(context.getString(R.string.serverUnavailableRetryLater));
        } else if (result == successCode) {
            // Only networks whose language is eligible are counted, listed and refreshed. This
            // local list shadows the field.
            final List<MediaFile> networks = new ArrayList<>(this.networks.size());
            for (MediaFile network : this.networks) {
                if (application.isEligibleNetwork(network.getLanguage())) {
                    networks.add(network);
                }
            }
            if (networks.isEmpty()) {
                if (!silent) {
                    sb.append(context.getString(R.string.noNewNetwork));
                }
            } else {
                // On the initial fetch the networks are still refreshed but not listed. Otherwise,
                // two networks produce the plural header followed by one "\n\t-name" line per
                // network.
                if (!initialFetch) {
                    sb.append(context.getResources().getQuantityString(R.plurals.newNetworks, networks.size(), networks.size())).append(": ");
                    for (MediaFile network : networks) {
                        sb.append("\n\t-").append(network.getName());
                    }
                }
                // The IDs extracted from the eligible networks are handed to the application
                // together with checkNetwork.
                application.refreshNetworks(ActivityHelper.extractPodcastIds(networks), checkNetwork, true);
            }
        }
        if (sb.length() > 0) {
            ActivityHelper.showToast(context, sb.toString());
        }
    }

}
