/*
 * Runs upgrade migrations at application start on a background thread while a progress dialog is
 * shown. doWork reads the version code saved by the previous run. Unless this is a new install, it
 * passes that code to upgradeDatabase and then to updatePreferences. Each of those is a chain of
 * independent blocks gated by version thresholds, so every block newer than the old version runs,
 * oldest first. Progress text goes through publishProgress to updateMessage, which writes it into
 * the dialog while an activity is attached. When the work ends, an attached PodcastListActivity is
 * told to resume before the base class handles the result and detaches.
 */
package com.velbero.podcast.addict.v2.activity.task;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.crash.reporting.CrashReporter;
import com.velbero.podcast.addict.v2.DatabaseAction;
import com.velbero.podcast.addict.v2.PlaylistType;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.RepeatMode;
import com.velbero.podcast.addict.v2.activity.PodcastListActivity;
import com.velbero.podcast.addict.v2.StoreType;
import com.velbero.podcast.addict.v2.database.CursorMapper;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.helpers.AppLocaleHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.EpisodeHelper;
import com.velbero.podcast.addict.v2.helpers.EventBroadcaster;
import com.velbero.podcast.addict.v2.helpers.PlayerHelper;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.NamedItem;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.util.FileTools;
import com.velbero.podcast.addict.v2.util.RSSFeedTool;
import com.velbero.podcast.addict.v2.util.StorageHelper;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

public class ApplicationStartTask extends DialogAsyncTask {

    private final int baseVersion = 0;
    private final String missingResourceMessage;
    /**
     * Base text for every upgrade progress message; percentages are appended to it during the
     * episode pass.
     */
    private final String upgradeMessage;
    private final boolean forceUpgrade;

    public ApplicationStartTask(final boolean forceUpgrade) {
        missingResourceMessage = PodcastAddictApplication.getInstance().getString(R.string.missingRessourceDownload);
        upgradeMessage = PodcastAddictApplication.getInstance().getString(R.string.dataBaseUpgrade);
        this.forceUpgrade = forceUpgrade;
    }

    @Override
    public void prepareDialog() {
        if (progressDialog != null) {
            progressDialog.setTitle(null);
            progressDialog.setMessage(message);
        }
    }

    @Override
    public void onTaskResult(final long result) {
    }

    @Override
    protected void updateMessage(final String... input) {
        // Uses the same lock as attach and detach so the dialog is not swapped out while its
        // message is being set.
        synchronized (lock) {
            if (activity != null) {
                if ((input != null) && (input.length > 0)) {
                    progressDialog.setMessage(input[0]);
                }
            }
        }
        super.updateMessage(input);
    }

    /**
     * Each block compares the old version with its own threshold, so a jump across many versions
     * runs every applicable block in order. For example, from 200 the blocks for 225 and above
     * run, while those for 77, 109, 128 and 141 are skipped. A value of -1 skips every block.
     */
    private void upgradeDatabase(final int previousVersionCode) {
        if (previousVersionCode != -1) {
            // Gives each episode that has no HTML description the description built by
            // EpisodeHelper, and shows percent progress as it goes.
            if (previousVersionCode <= 77) {
                publishProgress(new String[]{upgradeMessage});
                final PodcastDatabase database = PodcastAddictApplication.getInstance().getDatabase();
                Cursor cursor = database.queryAllEpisodes();
                try {
                    final int count = cursor.getCount();
                    int counter = 0;
                    int percentage = 0;
                    publishProgress(new String[]{upgradeMessage + " - 0%"});
                    if (cursor.moveToFirst()) {
                        do {
                            // An error on one row is swallowed so the remaining rows are still
                            // processed; an error outside the row loop ends the pass.
                            try {
                                counter++;
                                // Integer share of rows done. With 200 rows, the first row gives 0
                                // and is not shown, and the second gives 1%. Any non-zero value is
                                // republished on every row even when it has not changed. count is
                                // non-zero here because moveToFirst succeeded.
                                percentage = (counter * 100) / count;
                                if (percentage != 0) {
                                    publishProgress(new String[]{upgradeMessage + " - " + percentage + "%"});
                                }
                                final Episode episode = CursorMapper.toEpisode(cursor);
                                if ((episode != null) && TextUtils.isEmpty(episode.getHtmlDescription())) {
                                    database.updateEpisodeContent(episode.getKey(), EpisodeHelper.getEpisodeDescription(episode));
                                }
                            } catch (final Exception e) {
                            }
                        } while (cursor.moveToNext());
                    }
                } catch (final Exception e) {
                } finally {
                    // Closed in finally so the cursor is released even when the pass fails.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            // Re-reads from its feed each episode that has no download URL and stores the
            // refreshed copy. A network error on one episode is printed and the loop moves on. Any
            // other exception aborts the rest of this loop and is logged.
            if (previousVersionCode < 109) {
                try {
                    final PodcastAddictApplication application = PodcastAddictApplication.getInstance();
                    final List reparseEpisodesNeeded = PodcastAddictApplication.getInstance().getDatabase().getEpisodesWithoutDownloadUrl();
                    if (!reparseEpisodesNeeded.isEmpty()) {
                        publishProgress(new String[]{upgradeMessage});
                        for (final Long episodeId : (List<Long>) reparseEpisodesNeeded) {
                            final Episode episode = PodcastAddictApplication.getInstance().getDatabase().getEpisodeById(episodeId);
                            if (episode != null) {
                                final Podcast podcast = PodcastAddictApplication.getInstance().getDatabase().getPodcastById(episode.getPodcastId());
                                if (podcast != null) {
                                    try {
                                        final Episode refreshedEpisode = RSSFeedTool.refreshEpisode(application, podcast, episode, false);
                                        if (refreshedEpisode != null) {
                                            PodcastAddictApplication.getInstance().getDatabase().updateEpisode(refreshedEpisode);
                                        }
                                    } catch (final SocketTimeoutException e) {
                                        e.printStackTrace();
                                    } catch (final IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                } catch (final Exception e) {
                    Log.w("ApplicationStartTask", "Update db #109: episode reparse failed", e);
                }

                // Kept in its own try so a failed reparse does not prevent cleanup. Blocked images
                // are removed from the database, and deleteFilesContaining runs on the thumbnail
                // folder with the player media extensions only when a folder is configured.
                try {
                    final PodcastDatabase database = PodcastAddictApplication.getInstance().getDatabase();
                    database.removeBlockedImages();
                    final String thumbnailFolder = StorageHelper.getThumbnailFolder();
                    if (!TextUtils.isEmpty(thumbnailFolder)) {
                        FileTools.deleteFilesContaining(thumbnailFolder, PlayerHelper.MEDIA_EXTENSIONS);
                    }
                } catch (final Exception e) {
                }
            }

            // Cuts the first seven characters from each bitmap name flagged as having a bad URL,
            // then writes the whole list back in one call. A name too short to cut keeps its value
            // but is still written.
            if (previousVersionCode < 128) {
                try {
                    final PodcastDatabase database = PodcastAddictApplication.getInstance().getDatabase();
                    final List list = database.getBitmapsWithBadUrl();
                    if (!list.isEmpty()) {
                        publishProgress(new String[]{upgradeMessage});
                        for (final Object o : list) {
                            final NamedItem item = (NamedItem) o;
                            try {
                                item.setName(item.getName().substring(7));
                            } catch (final Exception e) {
                            }
                        }
                        database.updateBitmapUrls(list);
                    }
                } catch (final Exception e) {
                }
            }

            // Turns the stored auto-download state into per-podcast preferences. Every returned
            // podcast gets an override: auto-download is off for the first query's ids and on for
            // the second's.
            if (previousVersionCode < 141) {
                try {
                    final PodcastDatabase database = PodcastAddictApplication.getInstance().getDatabase();
                    final List ids = database.getNonAutoDownloadPodcastIds();
                    for (final Object id : ids) {
                        final long podcastId = (Long) id;
                        AppPreferences.setOverrideDownload(podcastId, true);
                        AppPreferences.setPodcastAutoDownload(podcastId, false);
                    }
                    ids.clear();

                    final List ids2 = PodcastAddictApplication.getInstance().getDatabase().getAutoDownloadPodcastIds();
                    for (final Object id : ids2) {
                        final long podcastId = (Long) id;
                        AppPreferences.setOverrideDownload(podcastId, true);
                        AppPreferences.setPodcastAutoDownload(podcastId, true);
                    }
                } catch (final Exception e) {
                    Log.w("ApplicationStartTask", "Update db #141: auto-download settings migration failed", e);
                }
            }

            // Caches are cleared and reloaded after the tag reset so in-memory episodes and feeds
            // match the rewritten data. A failure to broadcast the subscription update is reported
            // rather than thrown.
            if (previousVersionCode <= 225) {
                final PodcastDatabase database = PodcastAddictApplication.getInstance().getDatabase();
                database.resetTagsFromCategories();
                final PodcastAddictApplication app = PodcastAddictApplication.getInstance();
                app.clearEpisodeCache();
                app.loadEpisodeCache();
                app.clearFeedCache();
                app.loadFeedCache();
                try {
                    EventBroadcaster.updateSubscriptions(context, null);
                } catch (final Exception e) {
                    CrashReporter.report(new Exception("Failed to update Preferences => 255"));
                }
            }

            if (previousVersionCode < 341) {
                PodcastAddictApplication.getInstance().getDatabase().removeServerActionsOfType(DatabaseAction.UPDATE_EPISODE_STREAMING_STAT);
            }

            if (previousVersionCode < 345) {
                PodcastAddictApplication.getInstance().getDatabase().fixProtocolRelativeUrls();
            }

            if (previousVersionCode < 347) {
                PodcastAddictApplication.getInstance().getDatabase().stripDoubleHttpUrls();
            }

            // The three removal counts are summed only for the log line.
            if (previousVersionCode < 363) {
                int cleanedEntries = 0;
                cleanedEntries += PodcastAddictApplication.getInstance().getDatabase().removeServerActionsOfType(DatabaseAction.UPDATE_EPISODE_DOWNLOAD_STAT);
                cleanedEntries += PodcastAddictApplication.getInstance().getDatabase().removeServerActionsOfType(DatabaseAction.UPDATE_EPISODE_STREAMING_STAT);
                cleanedEntries += PodcastAddictApplication.getInstance().getDatabase().removeServerActionsOfType(DatabaseAction.UPDATE_PODCAST_SUBSCRIPTION_STAT);
                Log.w("ApplicationStartTask", "Update db #363: " + cleanedEntries);
            }

            if (previousVersionCode < 374) {
                AppLocaleHelper.applyLanguageSetting();
            }

            if (previousVersionCode < 378) {
                AppLocaleHelper.applyCpuThreadCount();
            }

            if (previousVersionCode < 396) {
                PodcastAddictApplication.getInstance().getDatabase().resetEpisodeRatings();
            }

            if (previousVersionCode < 405) {
                PodcastAddictApplication.getInstance().getDatabase().removePlaylistFilter(PlaylistType.TOP_AUDIO_PODCASTS, -1);
                PodcastAddictApplication.getInstance().getDatabase().removePodcastSuggestions();
            }

        }
    }

    @Override
    protected Long doWork(List... input) {
        super.doWork(input);

        // Despite its name, this holds the version code saved by the previous run, not the running
        // one.
        final int currentVersion = AppPreferences.getPreviousVersionCode();
        // A new install has nothing to migrate. The flag is cleared afterwards in either case, so
        // later starts take the upgrade path.
        if (!AppPreferences.isNewInstall()) {
            upgradeDatabase(currentVersion);
            updatePreferences(currentVersion);
        }
        AppPreferences.setNewInstall(false);

        return 1L;
    }

    /**
     * Uses the same cumulative threshold scheme as upgradeDatabase, applied to settings and files.
     * There is no -1 guard: -1 passes every threshold, so every block would run.
     */
    private void updatePreferences(final int previousVersionCode) {
        if (previousVersionCode <= 87) {
            AppPreferences.setResetUserSubscriptions(true);
        }

        if (previousVersionCode <= 94) {
            // Playback speed is switched on only for API 16 (Jelly Bean) and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                AppPreferences.setPlaybackSpeedEnabled(true);
            }
        }

        if (previousVersionCode <= 162) {
            FileTools.createNoMediaFile(StorageHelper.getPodcastFolder());
        }

        if (previousVersionCode <= 175) {
            final SharedPreferences sharedPreferences = PodcastAddictApplication.getInstance().getPreferences();
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            // Writes the stored theme back, or "2" when none is stored, so the key is set
            // explicitly. commit writes synchronously, which is fine on this worker thread.
            editor.putString("pref_Theme", sharedPreferences.getString("pref_Theme", "2"));
            editor.commit();
        }

        if (previousVersionCode <= 197) {
            AppPreferences.setAlwaysDisplayPlayerBar(false);
        }

        // After the global switch is enabled, each podcast with the legacy playlist override on is
        // moved to the automatic-playlist setting. The list holds podcasts despite its name.
        if (previousVersionCode <= 216) {
            AppPreferences.enableAutomaticPlaylistFromLegacy();

            final List downloadedEpisodes = PodcastAddictApplication.getInstance().getPodcasts();
            for (final Object obj : downloadedEpisodes) {
                final Podcast podcast = (Podcast) obj;
                if (AppPreferences.isOverridePlaylist(podcast.getKey())) {
                    AppPreferences.setAutomaticPlaylistFromLegacy(podcast.getKey());
                }
            }
        }

        if (previousVersionCode <= 248) {
            AppPreferences.setResetUserSubscriptions(true);
        }

        if (previousVersionCode <= 256) {
            if (PodcastAddictApplication.distributionChannel == StoreType.AMAZON) {
                AppPreferences.setPlaybackExpandedNotification(true);
            }
        }

        // Copies the list layout settings into the display-mode settings.
        if (previousVersionCode < 277) {
            AppPreferences.setPodcastDisplayMode(AppPreferences.getPodcastListDisplayLayout());
            AppPreferences.setEpisodeDisplayMode(AppPreferences.getEpisodeListDisplayLayout());
        }

        if (previousVersionCode < 394) {
            AppPreferences.setPlayerShuffleModeFeatureEnabled(true);
            AppPreferences.setPlayerLoopModeFeatureEnabled(true);
        }

        // Shuffle and loop are switched off when their feature toggle reads as disabled, so no
        // hidden mode stays active. For versions below 394, the block above has just enabled both
        // toggles.
        if (previousVersionCode < 404) {
            if (!AppPreferences.isPlayerShuffleModeFeatureEnabled() && AppPreferences.isPlaybackShuffle()) {
                AppPreferences.setPlaybackShuffle(false);
            }
            if (!AppPreferences.isPlayerLoopModeFeatureEnabled() && AppPreferences.getPlayerLoopMode() != RepeatMode.NONE) {
                AppPreferences.setPlayerLoopMode(RepeatMode.NONE);
            }
        }
    }

    @Override
    protected void onTaskFinished(final Long result) {
        synchronized (lock) {
            // Only a PodcastListActivity is told to resume. The call is made under the lock so the
            // activity cannot be detached during it, and it runs before the base class detaches
            // the dialog.
            if (activity instanceof PodcastListActivity) {
                ((PodcastListActivity) activity).resumeFromPreProcessing();
            }
        }
        super.onTaskFinished(result);
    }
}
