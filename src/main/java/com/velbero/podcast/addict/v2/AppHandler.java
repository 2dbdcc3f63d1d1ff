/*
 * Routes each message posted to the application's handler by its what code, on this handler's
 * thread. Most codes start one or more minimum-priority worker threads; each gets this handler and
 * calls back into the shared application through its application field. Codes 6 and 11 only decide
 * whether to set a dialog flag in preferences. Codes 1 and 2 start or resume the player service
 * directly. Codes not listed in the switch are ignored.
 */
package com.velbero.podcast.addict.v2;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.receiver.PodcastAddictBroadcastReceiver;
import com.velbero.podcast.addict.v2.service.PlayerService;
import com.velbero.podcast.addict.v2.util.NetworkUtils;
import com.velbero.podcast.addict.v2.util.ThreadHelper;

class AppHandler extends Handler {

    /**
     * Passed to every worker thread through the handler; also the Context for network checks and
     * service starts.
     */
    final PodcastAddictApplication application;

    AppHandler(PodcastAddictApplication application) {
        this.application = application;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 4: {
                ThreadHelper.startThreadWithPriority(new ReloadThread(this), Thread.MIN_PRIORITY);
                break;
            }
            case 5: {
                ThreadHelper.startThreadWithPriority(new ArtworkThread(this), Thread.MIN_PRIORITY);
                break;
            }
            case 9: {
                ThreadHelper.startThreadWithPriority(new DeferredThread(this), Thread.MIN_PRIORITY);
                break;
            }
            case 10: {
                ThreadHelper.startThreadWithPriority(new ServerSyncThread(this), Thread.MIN_PRIORITY);
                break;
            }
            case 6:
                // check if we should display the rating dialog
                if (!AppPreferences.hasBeenRated() && NetworkUtils.isConnected(application)) {
                    // Both operands are integral, so this is integer division. Example: 25 days
                    // with a divisor of 10 gives 2; with 1 stored, the flag is set and 2 is
                    // stored, so the next flag needs the quotient to reach 3.
                    long value = ActivityHelper.getDaysSinceLastCheck();
                    value = value / PodcastAddictApplication.retryCount;
                    // The comparison is strict, so an equal quotient leaves the flag and the
                    // stored count alone.
                    if (value > AppPreferences.getInstallDateChecks()) {
                        AppPreferences.setDisplayRatingDialog(true);
                        AppPreferences.setInstallDateChecks(value);
                    }
                }
                break;
            case 11:
                // All four conditions must hold. The stored checks count is not updated here, so
                // the flag is set again on each such message once enough days have passed.
                if (PodcastAddictApplication.distributionChannel == StoreType.GOOGLE_PLAY_STORE && !AppPreferences.hasAdRemovalDialogBeenDisplayed() && !ActivityHelper.isDonationUnlocked(PodcastAddictApplication.getInstance()) && NetworkUtils.isConnected(application)) {
                    // check if we should display the ad removal dialog
                    long value = ActivityHelper.getDaysSinceLastCheck();
                    value = value / PodcastAddictApplication.defaultCacheDays;
                    // The quotient is positive once the days since the last check reach
                    // defaultCacheDays.
                    if (value > 0) {
                        AppPreferences.setDisplayAdRemovalDialog(true);
                    }
                }
                break;
            case 1:
                // start the player service
                application.startService(new Intent(application, PlayerService.class));
                break;
            case 2:
                PodcastAddictBroadcastReceiver.resumeService(application, null);
                break;
            case 13: {
                if (AppPreferences.isNeedThumbnailCleanup()) {
                    // Runs only while the preference asks for cleanup; the thread clears the
                    // bitmap cache.
                    ThreadHelper.startThreadWithPriority(new PlayerSyncThread(this), Thread.MIN_PRIORITY);
                }
                break;
            }
            case 7:
                // load the application caches
                ThreadHelper.startThreadWithPriority(new CacheCleanupThread(this), Thread.MIN_PRIORITY);
                // The five threads run at the same time with no order between them, so no load may
                // depend on another having finished.
                ThreadHelper.startThreadWithPriority(new RefreshThread(this), Thread.MIN_PRIORITY);
                ThreadHelper.startThreadWithPriority(new ScanThread(this), Thread.MIN_PRIORITY);
                ThreadHelper.startThreadWithPriority(new UpdateThread(this), Thread.MIN_PRIORITY);
                ThreadHelper.startThreadWithPriority(new SyncThread(this), Thread.MIN_PRIORITY);
                break;
        }
    }

}
