/*
 * Resets a list of podcasts and deletes their episodes inside one database transaction, then
 * reports counts. Each id is looked up as a podcast. For each one, its downloaded episodes are
 * read, its files are removed unless it is virtual, its episode and comment rows are deleted and
 * its cached fields are cleared. The two totals go to service.handler as arg1 and arg2 of a what 0
 * message.
 */
package com.velbero.podcast.addict.v2.service;

import android.os.Message;

import com.velbero.podcast.addict.v2.DatabaseAction;
import com.velbero.podcast.addict.v2.DownloadStatus;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.CleanupHelper;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.model.CodeLabel;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.util.FileTools;
import com.velbero.podcast.addict.v2.util.ThreadHelper;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Delete episodes.
 */
class EpisodeDeleteTask implements Runnable
{
    final PodcastAddictService service;
    private final boolean stopServiceWhenDone;
    private final List episodeIds;

    EpisodeDeleteTask(PodcastAddictService paramUpdateFeedService, boolean paramBoolean, List paramList)
    {
        this.service = paramUpdateFeedService;
        this.stopServiceWhenDone = paramBoolean;
        this.episodeIds = paramList;
    }

    @Override
    public void run()
    {
        ThreadHelper.nameCurrentThread(this);

        // Blocks, polling every 20 ms, until another thread sets service.cancelled to true; the
        // flag is then cleared so that a later task waits again.
        while (!this.service.cancelled)
        {
            ThreadHelper.sleep(20L);
        }

        this.service.cancelled = false;

        int deletedEpisodes = 0;
        int deletedFiles = 0;

        PodcastDatabase database = PodcastAddictApplication.getInstance().getDatabase();
        try
        {
            database.beginTransactionCompat();
            Iterator iterator = episodeIds.iterator();
            while (iterator.hasNext())
            {
                long id = ((Long) iterator.next()).longValue();
                Podcast podcast = PodcastAddictApplication.getInstance().getPodcast(id);
                boolean isActive = (podcast != null) && (podcast.isVirtual());
                // The downloaded episodes are read before their rows are deleted further down, so
                // the files to remove are still known.
                List downloadedEpisodes = database.getEpisodesByDownloadStatus(id, DownloadStatus.DOWNLOADED);

                PodcastHelper.resetPodcast(id);

                CleanupHelper.unmarkEpisodes(Collections.singletonList(Long.valueOf(id)));

                // Files are deleted only for podcasts that are missing or not virtual; virtual
                // podcasts keep their downloaded files.
                if (!isActive)
                {
                    Iterator downloadedEpisode = downloadedEpisodes.iterator();
                    while (downloadedEpisode.hasNext())
                    {
                        Episode episode = (Episode) downloadedEpisode.next();

                        // deletedFiles counts only successful deletions: for three downloaded
                        // episodes where one file cannot be deleted it grows by 2, and the failed
                        // one leads to a deleteEmptyPodcastFolder call.
                        if (FileTools.deleteEpisodeFile(episode))
                        {
                            deletedFiles += 1;
                        } else {
                            FileTools.deleteEmptyPodcastFolder(podcast);
                        }
                    }
                }
                // The returned row count is summed over all ids and decides the artwork cleanup
                // flag below.
                deletedEpisodes += database.deleteEpisodesOfPodcast(id);
                database.deleteCommentsOfPodcast(id);

                if (podcast != null)
                {
                    database.clearBitmapLocalFile(podcast.getThumbnailId());
                    podcast.setInitialized(false);

                    podcast.setCharset(null);
                    podcast.setLastUpdateFailed(false);
                    podcast.setLastUpdateTime(0L);

                    podcast.setSyncInfo(new CodeLabel());
                    database.updatePodcastCacheStatus(podcast);
                }
            }
            database.removeServerActions(DatabaseAction.SUBMIT_NEW_PODCAST, episodeIds);
            database.setTransactionSuccessful();
            // The thumbnail cleanup flag is set only when at least one episode row was deleted and
            // the read-episode artwork preference is on.
            if (deletedEpisodes > 0)
            {
                if (AppPreferences.isDeleteReadEpisodesArtwork())
                {
                    AppPreferences.setNeedThumbnailCleanup(true);
                }
            }
        }
        finally
        {
            // endTransaction runs even when a step throws; setTransactionSuccessful is reached
            // only after every id has been processed.
            database.endTransaction();
            if (this.stopServiceWhenDone)
            {
                // With the flag set, startUpdate(false, false) is called on every outcome,
                // including after an exception.
                this.service.startUpdate(false, false);
            }
        }

        // This is reached only when no exception escaped, so a failed run posts no count message.
        Message message = service.handler.obtainMessage();
        message.what = 0;
        message.arg1 = deletedEpisodes;
        message.arg2 = deletedFiles;
        service.handler.sendMessage(message);
    }
}
