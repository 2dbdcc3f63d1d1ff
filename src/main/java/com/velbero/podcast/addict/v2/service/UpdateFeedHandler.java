/*
 * Routes client messages to PodcastAddictService by their what code. Codes 1 and 2 maintain the
 * shared clients collection under service.lock and set serviceActive, and code 3 starts an update.
 * Each remaining code passes a serializable list from the message Bundle to one service method.
 * Unknown codes fall through to the default Handler handling.
 */
package com.velbero.podcast.addict.v2.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.crash.reporting.CrashReporter;
import com.velbero.podcast.addict.v2.R;

import java.util.List;

class UpdateFeedHandler extends Handler
{
    final PodcastAddictService updateService;

    UpdateFeedHandler(PodcastAddictService paramUpdateFeedService)
    {
        this.updateService = paramUpdateFeedService;
    }

    @Override
    public void handleMessage(Message msg)
    {
        PodcastAddictService updateService = this.updateService;

        if (updateService == null)
            return;

        Bundle data = msg.getData();
        Exception localException;
        switch (msg.what)
        {
            case 1: // 注册消息
                // Registration pauses downloads, adds the new messenger, clears serviceActive and
                // sends the current update state only to that messenger. Clearing the flag also
                // lets a waiter polling it stop at its next 20 ms check.
                this.updateService.pauseDownloads();
                synchronized (updateService.lock)
                {
                    updateService.clients.add(msg.replyTo);
                }
                updateService.serviceActive = false;
                updateService.replyUpdateState(msg.replyTo);
                break;
            case 2: // 消除注册
                // Unregistering with arg1 1 sets serviceActive back to true; any other arg1 leaves
                // the flag as it is.
                if (msg.arg1 == 1) {
                    updateService.serviceActive = true;
                }
                synchronized (updateService.lock)
                {
                    updateService.clients.remove(msg.replyTo);
                }
                break;
            case 3: // 开始更新
                // Both flags are true here, whereas EpisodeDeleteTask restarts with
                // startUpdate(false, false).
                updateService.startUpdate(true, true);
                break;

            case 6: // 取消更新
                if (data != null)
                {
                    // Only the presence of the Bundle is checked; cancelUpdate takes none of its
                    // contents.
                    updateService.cancelUpdate();
                }
                else
                {
                    Log.e("UpdateFeedService.handleMessage()", "cannot cancel update without sending the episode and cancelId info!");
                }
                break;
            case 10: // 开始下载
                if (data != null)
                {
                    // A missing episodeIds key yields null from getSerializable, and that null is
                    // passed on to removeEpisodes.
                    updateService.removeEpisodes((List) data.getSerializable("episodeIds"));
                }
                else
                {
                    localException = new Exception("UpdateFeedService.handleMessage(): cannot start downloading without sending the episode info!");
                    CrashReporter.logException(localException);
                    Log.e("UpdateFeedService.handleMessage()", "cannot start downloading without sending the episode info!");
                }
                break;
            case 12: // 取消下载
                if (data != null)
                {
                    updateService.deleteDownloads((List) data.getSerializable("episodeIds"));
                }
                else
                {
                    Log.e("UpdateFeedService.handleMessage()", "cannot cancel download without sending the episode and cancelId info!");
                }
                break;
            case 15: // 更新评论
                if (data != null)
                {
                    // This key comes from a string resource, so the sender must put the list under
                    // the same resolved text.
                    updateService.startConnectionCheck((List) data.getSerializable(updateService.getString(R.string.episodesKey)));
                }
                else
                {
                    Log.e("UpdateFeedService.handleMessage()", "cannot update comments without sending the episode info!");
                }
                break;
            case 20: // 重置播客
                if (data != null)
                {
                    // The list here is read from podcastIds rather than episodeIds before
                    // startDownloads is called.
                    updateService.startDownloads((List) data.getSerializable("podcastIds"));
                }
                else
                {
                    Log.e("UpdateFeedService.handleMessage()", "cannot reset podcasts without sending the podcasts info!");
                }
                break;
            default:
                super.handleMessage(msg);
        }
    }
}
