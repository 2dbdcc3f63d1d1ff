/*
 * Runs in the background to decide whether a network change matters. On a minimum-priority worker
 * thread it reloads the application's data manager. When the result is non-null and either differs
 * from the previous one or the Wi-Fi network id has changed, it records the new id and starts
 * PodcastAddictService with resumeFailedConnection. On a true result, onPostExecute asks any
 * existing PlayerTask to recheck its streaming policy.
 */
package com.velbero.podcast.addict.v2.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.crash.reporting.CrashReporter;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.model.FilterOptions;
import com.velbero.podcast.addict.v2.util.NetworkUtils;
import com.velbero.podcast.addict.v2.util.ThreadHelper;
import com.velbero.podcast.addict.v2.service.PodcastAddictService;
import com.velbero.podcast.addict.v2.service.player.PlayerTask;

class ResumeConnectionTask extends  AsyncTask<Void, Void, Boolean>
{
    private final Context context;

    ResumeConnectionTask(Context context)
    {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void[] voids)
    {
        return resumeConnection(voids);
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        onConnectionResult(result);
    }

    protected Boolean resumeConnection(Void... params)
    {
        Log.d(PodcastAddictBroadcastReceiver.class.getSimpleName(), "resumeService() - starting connection change process");
        try
        {
            ThreadHelper.nameCurrentThread(this);
            // The check runs at minimum thread priority so it competes less with other work on the
            // device.
            ThreadHelper.setCurrentThreadPriority(Thread.MIN_PRIORITY);

            PodcastAddictApplication application = PodcastAddictApplication.getInstance();

            // Checking validity of new dataManager
            FilterOptions previousDataManager = application.getDataManager();
            FilterOptions newDataManager = application.loadDataManager();
            // For example, with an equal manager, a stored id of 5 and a current id of 7, the
            // service is restarted and 7 is stored; with the same manager and id, only a warning
            // is logged. A null new manager is always ignored.
            if (newDataManager != null && (!newDataManager.equals(previousDataManager) || application.getWifiNetworkId() != NetworkUtils.getWifiNetworkId(context)))
            {
                // The id is stored before the service starts, so a repeated broadcast for the same
                // network is ignored unless the data manager differs.
                application.setWifiNetworkId(NetworkUtils.getWifiNetworkId(context));

                // Resume podcast addict service
                Intent resumeFailedSync = new Intent(context, PodcastAddictService.class);
                resumeFailedSync.putExtra("resumeFailedConnection", true);
                context.startService(resumeFailedSync);

                return true;
            }
            else
            {
                Log.w(PodcastAddictBroadcastReceiver.class.getSimpleName(), "Network modification detected but ignored... (" + application.getWifiNetworkId() + ")");
            }
        }
        catch (Throwable e)
        {
            // Any throwable, including one from startService, is reported, and the method returns
            // false, so no streaming policy check follows.
            CrashReporter.logException(e);
        }
        return false;
    }

    protected void onConnectionResult(Boolean connected)
    {
        if (connected)
        {
            // check streaming policies when connection resumed
            PlayerTask player = PlayerTask.getInstance();
            if (player != null)
            {
                // Runs on the main thread after the background work, and only when the service was
                // restarted and a player instance exists.
                player.checkStreamingPolicy(context);
            }
        }
        Log.d(PodcastAddictBroadcastReceiver.class.getSimpleName(), "resumeService() - finishing connection change process");
    }
}
