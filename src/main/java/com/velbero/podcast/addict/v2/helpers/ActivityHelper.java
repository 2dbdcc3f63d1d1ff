/*
 * Static helpers that the app's activities call to open other screens, show toasts and
 * confirmation dialogs, and act on episodes: resolving a playable URL, starting local or cast
 * playback, enqueueing, downloading and deleting. Most methods read global state from
 * PodcastAddictApplication.getInstance(), PlaylistManager.getInstance(), PlayerTask and
 * AppPreferences rather than taking it as parameters, so results depend on what those singletons
 * hold at call time. Playback runs playEpisode, then getEpisodeUrl, then checkStoragePermission,
 * then createPlayerIntent or PlayerTask.toggleMode. Confirmation methods hand the real work to
 * task or listener objects. The rest update icons, menu items, progress bars and badges, sharing a
 * donation check counter and two lazily computed paddings.
 */
package com.velbero.podcast.addict.v2.helpers;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crash.reporting.CrashReporter;
import com.velbero.podcast.addict.v2.DisplayMode;
import com.velbero.podcast.addict.v2.Destination;
import com.velbero.podcast.addict.v2.DownloadStatus;
import com.velbero.podcast.addict.v2.MediaType;
import com.velbero.podcast.addict.v2.PlayerState;
import com.velbero.podcast.addict.v2.PlaylistType;
import com.velbero.podcast.addict.v2.StoreType;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.AbstractActivity;
import com.velbero.podcast.addict.v2.activity.AbstractWorkerActivity;
import com.velbero.podcast.addict.v2.activity.AudioPlayerActivity;
import com.velbero.podcast.addict.v2.activity.DownloadManagerActivity;
import com.velbero.podcast.addict.v2.activity.EpisodeActivity;
import com.velbero.podcast.addict.v2.activity.EpisodeSearchActivity;
import com.velbero.podcast.addict.v2.activity.FileBrowserActivity;
import com.velbero.podcast.addict.v2.activity.FilteredEpisodeListActivity;
import com.velbero.podcast.addict.v2.activity.LanguageSelectionActivity;
import com.velbero.podcast.addict.v2.activity.NewPodcastsActivity;
import com.velbero.podcast.addict.v2.activity.PlayListActivity;
import com.velbero.podcast.addict.v2.activity.PodcastArtworkActivity;
import com.velbero.podcast.addict.v2.activity.PodcastDescriptionActivity;
import com.velbero.podcast.addict.v2.activity.PodcastFilteringActivity;
import com.velbero.podcast.addict.v2.activity.PodcastListActivity;
import com.velbero.podcast.addict.v2.activity.PodcastPreferencesActivity;
import com.velbero.podcast.addict.v2.activity.PodcastTagsActivity;
import com.velbero.podcast.addict.v2.activity.PreferencesActivity;
import com.velbero.podcast.addict.v2.activity.RegisteredPodcastActivity;
import com.velbero.podcast.addict.v2.activity.TagsActivity;
import com.velbero.podcast.addict.v2.activity.ToggleListener;
import com.velbero.podcast.addict.v2.activity.TrashActivity;
import com.velbero.podcast.addict.v2.activity.VideoPlayerActivity;
import com.velbero.podcast.addict.v2.activity.task.BufferingTask;
import com.velbero.podcast.addict.v2.activity.task.DeleteDownloadedEpisodesTask;
import com.velbero.podcast.addict.v2.activity.task.DeleteEpisodesTask;
import com.velbero.podcast.addict.v2.activity.task.DialogAsyncTask;
import com.velbero.podcast.addict.v2.activity.task.EpisodeUpdateTask;
import com.velbero.podcast.addict.v2.activity.task.PodcastResetTask;
import com.velbero.podcast.addict.v2.activity.task.ResetProgressTask;
import com.velbero.podcast.addict.v2.model.EpisodeSummary;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.MediaFile;
import com.velbero.podcast.addict.v2.model.PlaylistManager;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.model.BaseEntity;
import com.velbero.podcast.addict.v2.service.player.PlayerTask;
import com.velbero.podcast.addict.v2.util.FileTools;
import com.velbero.podcast.addict.v2.util.MiscUtils;
import com.velbero.podcast.addict.v2.util.NetworkUtils;
import com.velbero.podcast.addict.v2.util.StorageHelper;
import com.velbero.podcast.addict.v2.util.WebTools;
import com.velbero.podcast.addict.v2.f.bitmap.BitmapHelper;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every member is static and the class is never instantiated here; the only state written after
 * class loading is donateCheckCounter and the two cached badge paddings.
 */
public class ActivityHelper {

    private static final transient Set adBlockerPackages = new HashSet<>();
    /**
     * -1 means not computed yet; getSmallBadgePadding fills it on first use from the screen
     * density and then reuses it for the rest of the process.
     */
    private static int smallBadgePadding = -1;
    /**
     * Same lazy scheme as smallBadgePadding, filled by getLargeBadgePadding with twice the density
     * factor.
     */
    private static int largeBadgePadding = -1;
    public final static Uri donateProviderUri = Uri.parse("content://com.bambuna.podcastaddictdonate.provider/51007");

    private static final List categoryNames = new ArrayList<>();
    static {
        categoryNames.add("Technology");
        categoryNames.add("Entertainment");
        categoryNames.add("Movies");
        categoryNames.add("TV Shows");
        categoryNames.add("Video Games");
        categoryNames.add("Music");
        categoryNames.add("Business");
        categoryNames.add("Science");
        categoryNames.add("Radio");
    }

    static {
        adBlockerPackages.add("org.adaway"); // Adaway
        adBlockerPackages.add("com.bigtincan.android.adfree"); // ad free
        adBlockerPackages.add("org.adblockplus.android"); // ABP
    }

    /**
     * Throttles the package lookup in isDonationUnlocked: values from 1 to 49 reuse the stored
     * preference, and any other value triggers a fresh installed-package check. openDonateMarket
     * sets it negative so the next few calls check again.
     */
    public static volatile int donateCheckCounter = 0;

    /**
     * Starts the global settings screen with no extras or flags, so the context must be able to
     * start activities directly, such as an Activity.
     */
    public static void openPreferences(Context context) {
        Intent settingsActivity = new Intent(context, PreferencesActivity.class);
        context.startActivity(settingsActivity);
    }

    /**
     * The boxed Long goes through the Serializable overload of putExtra, so a null id is stored as
     * null under "podcastId" instead of throwing at this point.
     */
    public static void openPodcastPreferences(Context context, Long podcastId){
        Intent intent = new Intent(context, PodcastPreferencesActivity.class);
        intent.putExtra("podcastId", podcastId);
        context.startActivity(intent);
    }

    /**
     * @param context       the calling context
     * @param podcastIds    the podcast ids to load
     * @param podcastIndex  the podcast index to show
     */
    public static void openPodcastDescription(Context context, List podcastIds, int podcastIndex) {
        // Nothing starts for a null context or a null or empty list. The list is cast to
        // Serializable, so callers must pass a serializable List implementation such as ArrayList,
        // otherwise the cast throws ClassCastException.
        if (context != null && podcastIds != null && !podcastIds.isEmpty()) {
            Intent descriptionActivity = new Intent(context, PodcastDescriptionActivity.class);
            descriptionActivity.putExtra("podcastIds", (Serializable) podcastIds);
            descriptionActivity.putExtra("podcastIndex", podcastIndex);
            context.startActivity(descriptionActivity);
        }
    }

    /**
     * Opens the new podcasts screen from the given context with no extras.
     */
    public static void openNewPodcasts(Context context) {
        Intent podcastAdditionActivity = new Intent(context, NewPodcastsActivity.class);
        context.startActivity(podcastAdditionActivity);
    }

    /**
     * Shows nothing when the context is null, toasts are turned off in preferences or the text is
     * empty. Any exception thrown while building or showing the toast goes to CrashReporter
     * instead of propagating to the caller.
     */
    public static void showToast(Context context, String toastMessage) {
        if ((context != null) && !AppPreferences.isDisableToastMessages() && !TextUtils.isEmpty(toastMessage)) {
            try {
                Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
    }

    /**
     * Same rules as the String overload, for text passed as a CharSequence.
     */
    public static void showToast(Context context, CharSequence toastMessage) {
        if ((context != null) && !AppPreferences.isDisableToastMessages() && !TextUtils.isEmpty(toastMessage)) {
            try {
                Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
    }

    /**
     * Open an url in the default browser
     *
     * @param context           the application context
     * @param url               the url to open
     * @param silentIfException silent exception mode
     */
    public static void openUrlInBrowser(Context context, String url, boolean silentIfException) {
        // A null context falls back to the application instance, which is why
        // FLAG_ACTIVITY_NEW_TASK is set below: a non-Activity context cannot start an activity
        // without it.
        if (context == null) {
            context = PodcastAddictApplication.getInstance();
        }
        if (context != null && !TextUtils.isEmpty(url)) {
            // The URL is normalized before it is tracked and parsed, so the page view and the
            // intent both see the normalized form.
            url = WebTools.normalizeEpisodeUrl(url, false);
            AnalyticsHelper.trackPageView("ActivityHelper.openUrlInBrowser: " + url);
            Intent URLIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            URLIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(URLIntent);
            } catch (ActivityNotFoundException e) {
                String errorMessage = "Failed to open url: " + url;
                if (!silentIfException) {
                    showToast(context, errorMessage);
                }
                errorMessage = errorMessage.concat(" - ").concat(MiscUtils.getErrorMessage(e));
                Log.w("ActivityHelper.openUrlInBrowser()", errorMessage);
                CrashReporter.logException(new Exception(errorMessage));
            }
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP finishes any activities stacked above an existing podcast list
     * instance; force adds FLAG_ACTIVITY_NEW_TASK for callers whose context is not an Activity.
     */
    public static void openPodcastList(Context context, boolean force) {
        Intent podcastsListIntent = new Intent(context, PodcastListActivity.class);
        podcastsListIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (force) {
            podcastsListIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(podcastsListIntent);
    }

    /**
     * Returns the local file path for downloaded episodes and the getDownloadUrl() value for the rest.
     * Returns null when the episode is null, when a downloaded episode's podcast is unknown or its
     * file can't be resolved, and when getDownloadUrl() is empty.
     */
    public static String getEpisodeUrl(Context context, Episode episode, boolean silent) {
        String result;
        String media_uri = null;
        if (episode != null) {
            // result starts as null and is replaced only on success, so a downloaded episode whose
            // podcast or file cannot be found still ends up returning null.
            result = media_uri;
            // Downloaded episodes resolve to a local file path; the podcast lookup is needed
            // because the storage location is derived from both the podcast and the episode.
            if (EpisodeHelper.isEpisodeDownloaded(episode, true)) {
                Podcast podcast = PodcastAddictApplication.getInstance().getPodcast(episode.getPodcastId());
                if (podcast != null) {
                    File episodeFile = StorageHelper.getEpisodeFile(podcast, episode);
                    if (episodeFile != null) {
                        result = episodeFile.getPath();
                    } else {
                        // A missing local file produces a toast only when silent is false and a
                        // context exists; the method still returns null either way.
                        if (!silent && (context != null)) {
                            ActivityHelper.showToast(context, context.getString(R.string.failedToRetrieveLocalFile));
                        }
                    }
                }
            } else {
                // Episodes that are not downloaded are streamed from their download URL, with
                // podcast credentials spliced in when the podcast has any.
                result = episode.getDownloadUrl();
                if (!TextUtils.isEmpty(result)) {
                    try {
                        final Podcast podcast = PodcastAddictApplication.getInstance().getPodcast(episode.getPodcastId());
                        if (podcast != null) {
                            String credentials = PodcastHelper.getCredentials(podcast, true);
                            if (!TextUtils.isEmpty(credentials)) {
                                int index = result.indexOf("://");
                                if (index != -1) {
                                    result = result.substring(0, index + 3) + credentials + "@" + result.substring(index + 3);
                                }
                            }
                        }
                    } catch (Exception e) {
                        CrashReporter.logException(e);
                    }
                }
            }
        } else {
            result = media_uri;
        }
        return result;
    }

    /**
     * Returns how many episode keys were actually handed to the activity for enqueueing, after
     * dropping episodes that cannot be streamed and those already in the target playlist.
     */
    public static int enqueueEpisodes(AbstractWorkerActivity context, Map selectedEpisodesByType) {
        int result = 0;
        if ((context != null) && (selectedEpisodesByType != null) && !selectedEpisodesByType.isEmpty()) {
            List finalList = new ArrayList<>();
            Map selectedEpisodesPartitionedByType = new HashMap<>(2);
            // The raw Map is expected to map each PlaylistType to a List of Episode objects; other
            // key or value types fail with ClassCastException in these casts.
            for (PlaylistType playlistType : (Set<PlaylistType>) selectedEpisodesByType.keySet()) {
                List selectedEpisodes = (List) selectedEpisodesByType.get(playlistType);
                List transformed = new ArrayList<>(selectedEpisodes.size());
                for (Episode episode : (List<Episode>) selectedEpisodes) {
                    // Only enqueue streamable content
                    if (isStreamable(episode)) {
                        // Only keys are kept, because the playlist stores episode ids, and
                        // removeAll below compares by equals against that playlist.
                        transformed.add(episode.getKey());
                    }
                }
                if (!transformed.isEmpty()) {
                    // Don't re-add episodes that are already enqueued...
                    transformed.removeAll(PlaylistManager.getInstance().getPlaylist(playlistType));
                    // A type is added to the partitioned map only if some streamable episode was
                    // found for it, even when removeAll has just emptied the list, so the map can
                    // hold empty lists.
                    selectedEpisodesPartitionedByType.put(playlistType, transformed);
                    finalList.addAll(transformed);
                }
            }

            // The total covers all playlist types. For example, 2 new audio keys plus 1 new video
            // key gives 3 and a plural toast for 3; 0 shows the nothing-enqueued toast and skips
            // the activity call.
            result = finalList.size();
            if (result == 0) {
                ActivityHelper.showToast(context, context.getString(R.string.noEnqueuedEpisode));
            } else {
                context.enqueueEpisodes(selectedEpisodesPartitionedByType, false);
                String feedback = context.getResources().getQuantityString(R.plurals.enqueuedEpisodes, result, result);
                ActivityHelper.showToast(context, feedback);
            }
        }

        return result;
    }

    /**
     * Hands the whole list to the activity's dequeueEpisodes along with the dequeue flag, and only
     * when the context and a non-empty list are present.
     */
    public static int processEpisodes(AbstractWorkerActivity context, List selectedEpisodes, boolean dequeue) {
        if ((context != null) && (selectedEpisodes != null) && !selectedEpisodes.isEmpty()) {
            context.dequeueEpisodes(selectedEpisodes, dequeue);
        }
        return 0;
    }

    public static boolean isUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("ftp://"));
    }

    /**
     * A null context returns false. Local playback with a non-null context returns true, and
     * streaming is allowed only if NetworkUtils permits the network for mode 3. On refusal the
     * matching network error text is appended to feedback for the caller to display.
     */
    public static boolean checkStoragePermission(Context context, boolean streaming, StringBuilder feedback) {
        boolean result = false;
        if (context != null) {
            result = true;
            if (streaming) {
                result = NetworkUtils.isNetworkAllowed(context, 3);
                if (!result && (feedback != null)) {
                    feedback.append(NetworkUtils.getNetworkErrorMessage(context, 3));
                }
            }
        }
        return result;
    }

    /**
     * Needs a getDownloadUrl() value and an enabled internal player matching the media type.
     */
    public static boolean isStreamable(Episode episode) {
        return (episode != null) && !TextUtils.isEmpty(episode.getDownloadUrl()) && ((AppPreferences.isInternalAudioPlayerEnabled() && EpisodeHelper.isAudio(episode)) || (AppPreferences.isInternalVideoPlayerEnabled() && EpisodeHelper.isVideo(episode)));
    }

    /**
     * Returns false when there is no player task, no episode, or no resolvable URL. A successful
     * cast also returns true without any local work. A refused network check shows a toast but
     * still returns true, so the result means the request was handled, not that playback started.
     */
    public static boolean playEpisode(AbstractWorkerActivity context, Episode episode) {
        boolean result = true;
        PlayerTask playerTask = PodcastAddictApplication.getInstance().getPlayerTask();
        if (playerTask != null) {
            long episodeId = playerTask.getCurrentEpisodeId();

            if (episode != null) {
                // Toasts, intents and network checks need a context, so a null caller falls back
                // to the application; getEpisodeUrl still receives the original context, which
                // keeps it from toasting when none was given.
                Context finalContext = (context == null) ? PodcastAddictApplication.getInstance() : context;
                // Try to cast the episode
                boolean playEpisodeLocally = !(PodcastAddictApplication.getInstance().isCastEnabled() && CastHelper.castEpisode(finalContext, episode, PodcastAddictApplication.getInstance().getPodcast(episode.getPodcastId())));
                // Local playback is requested
                if (playEpisodeLocally) {
                    // Get the episode URL
                    String url = getEpisodeUrl(context, episode, false);
                    // An empty URL means getEpisodeUrl could not resolve a local file or a
                    // download URL, and this is the only local-playback path that returns false.
                    if (!TextUtils.isEmpty(url)) {
                        boolean isRemote = isUrl(url);
                        boolean isAudio = EpisodeHelper.isAudio(episode);
                        StringBuilder feedback = new StringBuilder();
                        if (checkStoragePermission(finalContext, isRemote, feedback)) {
                            boolean showPlayer;

                            // Check if invoking the player is required
                            if (context != null && (isRemote || episodeId == -1 || episodeId != episode.getKey()) || (!TextUtils.isEmpty(episode.getDownloadUrl()) && !isAudio)) {
                                showPlayer = true;
                            } else {
                                showPlayer = false;
                            }

                            // The streaming warning is skipped for URLs that EpisodeHelper treats
                            // as video platform links, and when no player screen is opened.
                            if (isRemote && showPlayer && !EpisodeHelper.isVideoPlatformUrl(episode.getDownloadUrl())) {
                                ActivityHelper.showToast(finalContext, finalContext.getString(R.string.streamingWarning));
                            }

                            if (PlayerHelper.canPlayInternally(episode)) {
                                // Play internally
                                if (showPlayer) {
                                    // Video gets startPlaying set so the player screen starts it
                                    // on its own; audio passes false because playback is driven by
                                    // toggleMode right after.
                                    finalContext.startActivity(createPlayerIntent(finalContext, episode.getKey(), isAudio, !isAudio, false, false));
                                }
                                if (isAudio) {
                                    // Audio playback goes through the shared PlayerTask, keyed by
                                    // episode id, so it runs even when no player screen is opened.
                                    playerTask.toggleMode(episode.getKey(), true);
                                }
                            } else {
                                // Episodes the internal player cannot handle go to an external
                                // app, given the resolved URL and whether it is remote.
                                PlayerHelper.openFileExternally(finalContext, episode, url, isAudio, isRemote);
                            }
                        } else {
                            // The network refusal text collected by checkStoragePermission is
                            // shown here.
                            ActivityHelper.showToast(finalContext, feedback.toString());
                        }
                    } else {
                        result = false;
                    }
                }
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * keepPlayingEpisode only changes the wording and is passed to DeleteEpisodesTask; the
     * activity shows the dialog and runs the task once the user confirms.
     */
    public static void confirmEpisodesDeletion(final AbstractWorkerActivity context, final List selectedEpisodes, final boolean keepPlayingEpisode) {
        if (context != null) {
            String confirmationMessage;
            if (keepPlayingEpisode) {
                confirmationMessage = context.getString(R.string.confirmReadEpisodesDeletion);
            } else {
                confirmationMessage = context.getString(R.string.confirmEveryEpisodesDeletion);
            }
            context.showConfirmDialog(new DeleteEpisodesTask(selectedEpisodes, keepPlayingEpisode), null, context.getString(R.string.episodesDeletion), confirmationMessage, true);
        }
    }

    public static void confirmPodcastDeletion(AbstractWorkerActivity context, final Podcast podcast, boolean downloadedOnly) {
        if (context != null) {
            // The podcast is dereferenced for its key and title, so it must be non-null even
            // though only the context is checked. The task receives a single-element list holding
            // the podcast key.
            context.showConfirmDialog(new DeleteDownloadedEpisodesTask(), Collections.singletonList(podcast.getKey()), context.getString(R.string.episodesDeletion), context.getString(R.string.confirmEpisodesDeletion) + " '" + PodcastHelper.getPodcastTitle(podcast) + "' ?", true);
        }
    }

    /**
     * The positive button hands the episode and both flags to EpisodeDeleteClickListener; the
     * negative button does nothing but close the dialog.
     */
    public static void confirmDequeueMarkRead(final AbstractWorkerActivity context, final Episode episode, final boolean fromActiveEpisodesList, boolean forced) {
        if ((context != null) && (episode != null)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.singleEpisodeDequeueMarkRead))
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setMessage(context.getString(R.string.confirmSingleEpisodeDequeueMarkRead) + ": " + episode.getTitle() + " ?")
                    .setPositiveButton(context.getString(R.string.yes), new EpisodeDeleteClickListener(context, episode, fromActiveEpisodesList, forced))
                    .setNegativeButton(context.getString(R.string.no), new EmptyClickListener()).create().show();

        }
    }

    /**
     * Unlike confirmDequeueMarkRead there is no null guard, so both context and episode must be
     * non-null or the builder calls throw.
     */
    public static void confirmEpisodeDeletion(final AbstractWorkerActivity context, final Episode episode, final boolean isPlayingEpisode, boolean forced) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.singleEpisodeDeletion))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(context.getString(R.string.confirmSingleEpisodeDeletion) + ": " + episode.getTitle() + " ?")
                .setPositiveButton(context.getString(R.string.yes), new EpisodeActionConfirmListener(context, episode, isPlayingEpisode, forced))
                .setNegativeButton(context.getString(R.string.no), new EmptyClickListener()).create().show();
    }

    /**
     * Order matters: entries are dequeued from the player first, then files and database rows are
     * deleted, then feedback is shown and the deletion is broadcast. A null or empty list returns
     * 0 and does nothing.
     */
    public static int deleteEpisodes(Context context, List episodeIds, boolean physicalFileOnly, boolean updateFeedback, boolean fromTrash) {
        int deletedItems = 0;
        if (episodeIds != null && !episodeIds.isEmpty()) {
            // extractPodcastIds collects getKey() of each element, so this list holds the keys of
            // the passed episodes.
            List podcastIds = ActivityHelper.extractPodcastIds(episodeIds);

            // Dequeue existing episodes in the playlist
            PlayerTask playerTask = PodcastAddictApplication.getInstance().getPlayerTask();
            if (playerTask != null) {
                playerTask.dequeue(podcastIds, fromTrash);
            }

            // markRead is false here, so files are actually deleted and the count reflects how
            // many file deletions succeeded.
            deletedItems = deleteEpisodesFromDb(context, episodeIds, false, physicalFileOnly);

            if (updateFeedback) {
                if (context != null) {
                    // For example, 1 requested and 1 deleted gives a toast with that episode's
                    // title; 5 requested and 3 deleted gives the plural toast for 3; 0 deleted
                    // gives the nothing-deleted toast.
                    if (deletedItems == 0) {
                        showToast(context, context.getString(R.string.noEpisodeDeleted));
                    } else if (episodeIds.size() == 1 && deletedItems == 1) {
                        showToast(context, "Episode '" + ((Episode) episodeIds.get(0)).getTitle() + "' " + context.getString(R.string.deleted) + "...");
                    } else {
                        showToast(context,
                                context.getResources().getQuantityString(R.plurals.episodesDeleted, deletedItems, deletedItems));
                    }
                }
                // The broadcast is sent whenever updateFeedback is true, even if the context is
                // null.
                EventBroadcaster.deleteEpisodes(context, podcastIds);
            }
        }

        return deletedItems;
    }

    /**
     * Returns the number of episodes whose file deletion succeeded. With markRead true no files
     * are touched, so the result is 0 even though the seen flags are updated.
     */
    public static int deleteEpisodesFromDb(Context context, List episodeIds, boolean markRead, boolean physicalFileOnly) {
        int deletedItems;
        List deletedEpisodeIds = new ArrayList<>((episodeIds == null) ? 10 : episodeIds.size());
        if (episodeIds != null) {
            List explicitEpisodeIds = new ArrayList<>((episodeIds == null) ? 10 : episodeIds.size());

            // Every element must be a non-null Episode; anything else throws inside the loop.
            for (Episode episode : (List<Episode>) episodeIds) {
                // Set the auto-download flag
                if (!physicalFileOnly) {
                    // With physicalFileOnly false, episodes are marked seen both in memory here
                    // and in the database below.
                    episode.setSeen(true);
                }

                if (!markRead) {
                    // Download status is reset and the key counted only when FileTools reports the
                    // file as deleted, so episodes without a local file are not counted.
                    if (FileTools.deleteEpisodeFile(episode)) {
                        EpisodeHelper.resetEpisodeDownloadStatus(episode);
                        deletedEpisodeIds.add(episode.getKey());
                    }
                    // Virtual episodes are collected and their database rows removed entirely, not
                    // just their download status.
                    if (episode.isVirtual()) {
                        explicitEpisodeIds.add(episode.getKey());
                    }
                }
            }

            if (!explicitEpisodeIds.isEmpty()) {
                PodcastAddictApplication.getInstance().getDatabase().deleteEpisodesByIds(explicitEpisodeIds);
            }

            // The same key extraction used by deleteEpisodes; these keys drive the bulk database
            // updates below.
            List podcastIds = ActivityHelper.extractPodcastIds(episodeIds);

            if (!markRead) {
                // Every passed key is set to NOT_DOWNLOADED in the database, including keys whose
                // file deletion failed.
                PodcastAddictApplication.getInstance().getDatabase().updateDownloadStatus(podcastIds, DownloadStatus.NOT_DOWNLOADED);
            }

            // Update the status
            if (!physicalFileOnly) {
                PodcastAddictApplication.getInstance().getDatabase().setEpisodesSeen(podcastIds, true);
            }
        }

        // For example, 4 episodes with 3 successful file deletions return 3.
        deletedItems = deletedEpisodeIds.size();
        return deletedItems;
    }

    @SuppressWarnings("unchecked")
    public static void confirmDeleteDownloadedEpisodes(AbstractWorkerActivity context, List selectedEpisodes) {
        // Does nothing without a context or with a null or empty list.
        if ((selectedEpisodes != null) && (context != null) && !selectedEpisodes.isEmpty()) {
            List filteredList = new ArrayList<>(selectedEpisodes.size());
            for (Episode episode : (List<Episode>) selectedEpisodes) {
                // Anything not NOT_DOWNLOADED is kept, so downloads in progress are offered for
                // deletion along with finished ones.
                if (episode.getDownloadStatus() != DownloadStatus.NOT_DOWNLOADED) {
                    filteredList.add(episode);
                }
            }

            // If nothing is left after filtering, a toast replaces the dialog; otherwise only the
            // filtered episodes go to DeleteSelectedEpisodesListener.
            if ((filteredList == null) || filteredList.isEmpty()) {
                showToast(context, context.getString(R.string.noEpisodeDeleted));
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.deletion))
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setMessage(context.getString(R.string.confirmSelectedEpisodesDeletion))
                        .setPositiveButton(context.getString(R.string.yes), new DeleteSelectedEpisodesListener(context, filteredList))
                        .setNegativeButton(context.getString(R.string.no), new EmptyClickListener()).create().show();
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static void confirmCancelDownloads(AbstractWorkerActivity context, List selectedEpisodes) {
        // The list is checked before the context, and a null context silently skips the dialog.
        if ((selectedEpisodes != null) && !selectedEpisodes.isEmpty()) {
            if (context != null) {
                String message;
                int nbEpisodes = selectedEpisodes.size();
                // One episode gets a message naming its title; several get the plural form, for
                // example 3 selections produce the plural text for 3.
                if (nbEpisodes == 1) {
                    message = context.getString(R.string.confirmDownloadCancel, ((Episode) selectedEpisodes.get(0)).getTitle());
                } else {
                    message = context.getResources().getQuantityString(R.plurals.downloadCancelConfirmation, nbEpisodes, nbEpisodes);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.downloadCancel))
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setMessage(message)
                        .setPositiveButton(context.getString(R.string.yes), new ResetDownloadStatusListener(context, selectedEpisodes))
                        .setNegativeButton(context.getString(R.string.no), new EmptyClickListener()).create().show();
            }
        }
    }

    /**
     * The status is refreshed first so the action matches the current state, not a stale cached
     * one.
     */
    public static void toggleDownload(AbstractWorkerActivity context, Episode episode) {
        if (episode != null && context != null) {
            DownloadStatus selectedEpisodeStatus = EpisodeHelper.refreshDownloadStatus(episode, true);
            switch (selectedEpisodeStatus) {
                case DOWNLOAD_IN_PROGRESS:
                    // A running download asks to cancel, a missing download starts one, and a
                    // finished one asks to delete; any other status does nothing.
                    confirmCancelDownloads(context, Collections.singletonList(episode));
                    break;
                case NOT_DOWNLOADED:
                    // The status is set to DOWNLOAD_IN_PROGRESS before the episode is handed to
                    // the activity, so the UI shows it as downloading at once.
                    context.downloadEpisodes2(EpisodeHelper.updateDownloadStatusWithResult(Collections.singletonList(episode), DownloadStatus.DOWNLOAD_IN_PROGRESS));
                    break;
                case DOWNLOADED:
                    confirmEpisodeDeletion(context, episode, false, false);
                    break;
            }
        }
    }

    /**
     * Does nothing without a context or with a null or empty collection; every element must be an
     * Episode.
     */
    public static void downloadEpisodes(AbstractWorkerActivity context, Collection episodes) {
        if ((context != null) && (episodes != null) && !episodes.isEmpty()) {
            List episodesToDownload = new ArrayList<>(episodes.size());
            // Only episodes that are NOT_DOWNLOADED, have a getDownloadUrl() value and are downloadable
            // are downloaded and counted in the toast.
            for (Episode episode : (Collection<Episode>) episodes) {// Filter wrong status episodes
                // Episodes already downloaded or in progress, those with no download URL and video
                // platform links are skipped.
                if ((episode.getDownloadStatus() == DownloadStatus.NOT_DOWNLOADED) && !TextUtils.isEmpty(episode.getDownloadUrl()) && !EpisodeHelper.isVideoPlatformUrl(episode.getDownloadUrl())) {
                    episodesToDownload.add(episode);
                }
            }

            if (!episodesToDownload.isEmpty()) {
                context.downloadEpisodes2(EpisodeHelper.updateDownloadStatusWithResult(episodesToDownload, DownloadStatus.DOWNLOAD_IN_PROGRESS));
                // The plural string is formatted with the count, so 3 episodes give the plural
                // text for 3.
                String message = String.format(context.getResources().getQuantityString(R.plurals.downloadingSelectedEpisodes, episodesToDownload.size()), episodesToDownload.size());
                showToast(context, message);
            } else {
                showToast(context, context.getString(R.string.noEpisodeToDownload));
            }
        }
    }

    /**
     * Priority is playing icon, then playlist icon for enqueued streamable episodes, then hidden.
     * A null episode leaves the view as it was, and playIcon must be non-null.
     */
    public static void updatePlayIndicator(Episode episode, ImageView playIcon) {
        if (episode != null) {
            if (EpisodeHelper.isPlaying(episode.getKey())) {
                playIcon.setVisibility(View.VISIBLE);
                BitmapHelper.setImageResourceSafely(playIcon, R.drawable.play_button);
            } else if (isEnqueued(EpisodeHelper.isAudio(episode), episode.getKey()) && isStreamable(episode)) {
                playIcon.setVisibility(View.VISIBLE);
                BitmapHelper.setImageResourceSafely(playIcon, R.drawable.playlist);
            } else {
                playIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * STOPPED and PAUSED show the play icon; every other state, including null, shows pause. This
     * is the high-resolution variant of setPlayPauseIcon.
     */
    public static void setPlayPauseIconHd(ImageView image, final PlayerState playerState) {
        if (image != null) {
            BitmapHelper.setImageResourceSafely(image, ((playerState == PlayerState.STOPPED) || (playerState == PlayerState.PAUSED)) ? R.drawable.play_button_hd : R.drawable.pause_button_hd);
        }
    }

    /**
     * Same state rule as setPlayPauseIconHd with the regular-size drawables.
     */
    public static void setPlayPauseIcon(ImageView image, final PlayerState playerState) {
        if (image != null) {
            BitmapHelper.setImageResourceSafely(image, ((playerState == PlayerState.STOPPED) || (playerState == PlayerState.PAUSED)) ? R.drawable.play_button : R.drawable.pause_button);
        }
    }

    /**
     * isAudio chooses the audio or the video playlist in which the episode id is looked up.
     */
    public static boolean isEnqueued(boolean isAudio, long episodeId) {
        return PlaylistManager.getInstance().containsInType(isAudio, episodeId);
    }

    /**
     * A new comment shows the new-comments icon. Old comments only show the plain icon unless
     * forceComment is true, in which case the view is hidden. No comments hide it too.
     * commentsIcon must be non-null because its visibility is always set.
     */
    public static void setCommentsIcon(List comments, ImageView commentsIcon, boolean forceComment) {
        // Comment management
        int visibility = View.GONE;
        if ((comments != null) && !comments.isEmpty()) {
            boolean commentDetected = false;
            for (EpisodeSummary comment : (List<EpisodeSummary>) comments) {
                if (comment.isNew()) {
                    BitmapHelper.setImageResourceSafely(commentsIcon, R.drawable.comments_new_icon);
                    visibility = View.VISIBLE;
                    commentDetected = true;
                    // The first new comment is enough, so the scan stops there.
                    break;
                }
            }
            if (!forceComment && !commentDetected) {
                BitmapHelper.setImageResourceSafely(commentsIcon, R.drawable.comments_icon);
                visibility = View.VISIBLE;
            }
        }
        commentsIcon.setVisibility(visibility);
    }

    /**
     * The caller chooses the downloaded icon; in-progress downloads get the animated system icon,
     * and any other status hides the view. downloadStatus must be non-null, since switching on a
     * null enum throws.
     */
    public static void setDownloadStatusIcon(final DownloadStatus downloadStatus, ImageView downloadStatusView, int downloadedIconId) {
        if (downloadStatusView != null) {
            switch (downloadStatus) {
                case DOWNLOADED:
                    BitmapHelper.setImageResourceSafely(downloadStatusView, downloadedIconId);
                    downloadStatusView.setVisibility(View.VISIBLE);
                    break;
                case DOWNLOAD_IN_PROGRESS:
                    setImageResourceAnimated(downloadStatusView, R.drawable.stat_sys_download_anim);
                    downloadStatusView.setVisibility(View.VISIBLE);
                    break;
                default:
                    downloadStatusView.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * A null media type and any type not listed fall back to the feed icon.
     */
    public static void setEpisodeTypeIcon(final MediaType mediaType, ImageView imageView) {
        if (mediaType == null) {
            BitmapHelper.setImageResourceSafely(imageView, R.drawable.ic_action_feed);
        } else {
            switch (mediaType) {
                case VIRTUAL:
                    BitmapHelper.setImageResourceSafely(imageView, R.drawable.ic_menu_archive);
                    break;
                case AUDIO:
                    BitmapHelper.setImageResourceSafely(imageView, R.drawable.ic_action_volume_on);
                    break;
                case VIDEO:
                    BitmapHelper.setImageResourceSafely(imageView, R.drawable.ic_action_movie);
                    break;
                case YOUTUBE:
                    BitmapHelper.setImageResourceSafely(imageView, R.drawable.youtube);
                    break;
                default:
                    BitmapHelper.setImageResourceSafely(imageView, R.drawable.ic_action_feed);
                    break;
            }
        }
    }

    /**
     * The media type is computed from the episode; unlisted types fall back to the feed icon and a
     * null episode leaves the view unchanged.
     */
    public static void setEpisodeSourceIcon(Episode episode, ImageView imageView) {
        if (episode != null) {
            // Add a source origin icon
            final MediaType mediaType = EpisodeHelper.getEpisodeMediaType(episode);
            switch (mediaType) {
                case VIMEO:
                    BitmapHelper.setImageResourceSafely(imageView, R.drawable.vimeo);
                    break;
                case YOUTUBE:
                    BitmapHelper.setImageResourceSafely(imageView, R.drawable.youtube);
                    break;
                case VIDEO:
                    BitmapHelper.setImageResourceSafely(imageView, R.drawable.ic_action_movie);
                    break;
                case AUDIO:
                    BitmapHelper.setImageResourceSafely(imageView, R.drawable.ic_action_volume_on);
                    break;
                case DAILYMOTION:
                    BitmapHelper.setImageResourceSafely(imageView, R.drawable.dailymotion);
                    break;
                default:
                    BitmapHelper.setImageResourceSafely(imageView, R.drawable.ic_action_feed);
                    break;
            }
        }
    }

    /**
     * The load is posted through a Handler bound to the calling thread's looper, so it runs after
     * the current message finishes; the calling thread needs a looper. The context argument is not
     * used.
     */
    public static void loadWebContent(Activity context, WebView episodeDescriptionWebView, String episodeDescription) {
        if (episodeDescriptionWebView != null) {
            Handler mHandler = new Handler();
            mHandler.post(new WebContentLoader(episodeDescriptionWebView, episodeDescription));
        }
    }

    /**
     * 0 gives the nothing-marked toast; for example 4 gives the plural text for 4 followed by
     * "...".
     */
    private static void showCommentsMarkedToast(final Context context, int nbItems) {
        String toastMessage;
        if (nbItems == 0) {
            toastMessage = context.getString(R.string.noCommentMarkedRead);
        } else {
            toastMessage = context.getResources().getQuantityString(R.plurals.commentsMarkRead, nbItems, nbItems) + "...";
        }
        showToast(context, toastMessage);
    }

    /**
     * Clears the new flag on every comment of the episode in the database and reports how many
     * rows changed; episode must be non-null.
     */
    public static int markEpisodeRead(Context context, Episode episode) {
        int nbItems = PodcastAddictApplication.getInstance().getDatabase().clearCommentsNewStatusOfEpisode(episode.getKey());
        showCommentsMarkedToast(context, nbItems);
        return nbItems;
    }

    /**
     * Checks in priority order: podcast Flattr URL, podcast getStoreUrl() value, then the media
     * file. When none applies, the item is hidden.
     */
    public static void updateShopMenuItem(Context context, Menu optionMenu, MediaFile mediaFile, Podcast podcast) {
        // optionMenu is dereferenced before any check, so it must be non-null.
        MenuItem shopMenu = optionMenu.findItem(R.id.shop);

        if ((context != null) && (shopMenu != null)) {
            // Flattr menu display
            if ((podcast != null) && FlattrHelper.isValidUrl(podcast.getFlattrUrl())) {
                // Flattr button
                shopMenu.setVisible(true);
                shopMenu.setTitle(context.getString(R.string.flattr));

                // Shop
            } else if ((podcast != null) && !TextUtils.isEmpty(podcast.getStoreUrl())) {
                // shop button
                shopMenu.setVisible(true);
                shopMenu.setTitle(context.getString(R.string.theShop) + " " + PodcastHelper.getPodcastTitle(podcast));
            } else if ((mediaFile != null) && (mediaFile.getKey() != -1) && !TextUtils.isEmpty(mediaFile.getStoreUrl())) {
                shopMenu.setVisible(true);
                shopMenu.setTitle(context.getString(R.string.theShop) + " " + mediaFile.getName());
            } else {
                shopMenu.setVisible(false);
            }
        }
    }

    /**
     * Falls back to the local path of the media file looked up with getTeamId() when
     * getStoreUrl() is empty. A null podcast returns null.
     */
    public static String getPodcastUrl(Podcast podcast) {
        String url = null;
        if (podcast != null) {
            url = podcast.getStoreUrl();
            if (TextUtils.isEmpty(url)) {
                url = PodcastAddictApplication.getInstance().getMediaFile(podcast.getTeamId()).getStoreUrl();
            }
        }
        return url;
    }

    /**
     * mediaFile must be non-null; an empty store URL shows the invalid URL toast instead of
     * opening a browser.
     */
    public static void openEntryUrl(Context context, MediaFile mediaFile) {
        String url = mediaFile.getStoreUrl();
        if (!TextUtils.isEmpty(url)) {
            openUrlInBrowser(context, url, false);
        } else {
            showToast(context, context.getString(R.string.invalidUrl));
        }
    }

    /**
     * Uses getPodcastUrl's fallback chain and shows the invalid URL toast when nothing is found.
     */
    public static void openPodcastUrl(Context context, Podcast podcast) {
        String url = getPodcastUrl(podcast);
        if (!TextUtils.isEmpty(url)) {
            openUrlInBrowser(context, url, false);
        } else {
            showToast(context, context.getString(R.string.invalidUrl));
        }
    }

    /**
     * Any failure, including a missing vibrator service, is swallowed, so callers get no signal
     * when vibration is unavailable.
     */
    public static void vibrate(final Context applicationContext, final long duration) {
        try {
            Vibrator vibrator = (Vibrator) applicationContext.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(duration);
        } catch (Exception ignored) {
            // Do nothing
        }
    }

    /**
     * If the store app cannot open the market URL, a toast is shown and the store web page opens
     * in the browser instead.
     */
    public static void openMarket(Context context) {
        try {
            final Intent marketAppIntent = new Intent(Intent.ACTION_VIEW);
            marketAppIntent.setData(Uri.parse(StoreUrlHelper.getMarketUrl()));
            context.startActivity(marketAppIntent);
        } catch (Exception e) {
            showToast(context, "Failed to access the market...");
            openUrlInBrowser(context, StoreUrlHelper.getPlayStoreUrl(), false);
        }
        // The rated flag is set after either branch, including when both the market and the
        // browser fail.
        AppPreferences.setHasBeenRated(true);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void setSpecialFragmentVisible(AbstractActivity activity, boolean visible, boolean force) {
        if (activity != null) {
            if (!activity.isPaused() || force) {
                if (visible) {
                    boolean countingBufferingNode = activity.getRetainedState() instanceof BufferingTask;
                    if (!countingBufferingNode) {
                        // replaceFragment stores, attaches and executes the new task with an empty
                        // parameter list.
                        replaceFragment(activity, new BufferingTask(), new ArrayList<>());
                    }
                } else {
                    boolean countingBufferingNode = activity.getRetainedState() instanceof BufferingTask;
                    if (countingBufferingNode) {
                        // Detach current fragment
                        ((BufferingTask) activity.getRetainedState()).requestCancel();
                        activity.setRetainedState((DialogAsyncTask) null);
                    }
                }
            }
        }
    }

    /**
     * Returns null when the episode id is unknown.
     */
    public static Intent createEpisodeIntent(Context context, long episodeId) {
        Intent result = null;
        PlaylistManager playlistManager = PlaylistManager.getInstance();
        Episode episode = EpisodeHelper.getEpisode(episodeId);
        if (episode != null) {
            PlaylistType playlistType = EpisodeHelper.getPlaylistType(episode);
            List playlist = playlistManager.getPlaylist(playlistType);
            int position = playlistManager.indexOfInType(episodeId, playlistType);
            // For example, an episode at position 2 of a 5-entry playlist opens with the whole
            // playlist and index 2, so the user can page through it; otherwise a single-id list
            // with index 0 is used.
            if (!playlist.isEmpty() && (position >= 0) && (position < playlist.size())) {
                // Load the episode in a playlist context 
                result = createEpisodeListIntent(context, playlist, position);
            } else {
                // Load the episode in standalone mode
                result = createEpisodeListIntent(context, Collections.singletonList(episodeId), 0);
            }
        }
        return result;
    }

    /**
     * The list is cast to Serializable for the extra, so it must be a serializable List. NEW_TASK
     * with SINGLE_TOP reuses a top instance of EpisodeActivity and allows non-Activity callers.
     */
    public static Intent createEpisodeListIntent(Context context, List episodeIds, int episodeIndex) {
        final Intent newIntent = new Intent(context, EpisodeActivity.class);
        newIntent.putExtra("episodeIds", (Serializable) episodeIds);
        newIntent.putExtra("episodeIndex", episodeIndex);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return newIntent;
    }

    /**
     * Does nothing for a null context or episode; the episode's media type selects the audio or
     * video player.
     */
    public static void startPlayer(Context context, Episode episode, boolean startPlaying, boolean fromNotificationBar, boolean fromPlayerBar) {
        // Play an episode
        if ((context != null) && (episode != null)) {
            context.startActivity(createPlayerIntent(context, episode.getKey(), EpisodeHelper.isAudio(episode), startPlaying, fromNotificationBar, fromPlayerBar));
        }
    }

    /**
     * Returns true only when an active episode id exists and resolves to an episode. Playback is
     * not auto-started, and openPlayerUI is passed as the notification bar flag, which becomes the
     * openPlayerUI flag of createPlayerIntent.
     */
    public static boolean playLastEpisode(Context context, boolean openPlayerUI) {
        boolean result = false;
        if (context != null) {
            long lastEpisodeId = getActiveEpisodeId();
            if (lastEpisodeId != -1) {
                Episode episode = EpisodeHelper.getEpisode(lastEpisodeId);
                if (episode != null) {
                    startPlayer(context, episode, false, openPlayerUI, false);
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * AUTO_START as the action marks the intent for immediate playback; REORDER_TO_FRONT brings an
     * existing player instance forward, and NEW_TASK is added when openPlayerUI is true so
     * non-Activity callers can launch it.
     */
    public static Intent createPlayerIntent(Context context, long episodeId, boolean isAudio, boolean startPlaying, boolean openPlayerUI, boolean fromPlayerBar) {
        Intent playEpisodeIntent = new Intent(context, isAudio ? AudioPlayerActivity.class : VideoPlayerActivity.class);
        playEpisodeIntent.putExtra("episodeId", episodeId);
        playEpisodeIntent.putExtra("fromPlayerBar", fromPlayerBar);
        if (startPlaying) {
            playEpisodeIntent.setAction("AUTO_START");
        }
        if (openPlayerUI) {
            playEpisodeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        } else {
            playEpisodeIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        return playEpisodeIntent;
    }

    /**
     * Ignored for a null activity; otherwise opens the registered podcasts screen.
     */
    public static void openRegisteredPodcasts(Activity context) {
        if (context != null) {
            Intent registeredPodcastsIntent = new Intent(context, RegisteredPodcastActivity.class);
            context.startActivity(registeredPodcastsIntent);
        }
    }

    /**
     * Ignored for a null activity; otherwise opens the tags screen.
     */
    public static void openTags(Activity context) {
        if (context != null) {
            Intent tagIntent = new Intent(context, TagsActivity.class);
            context.startActivity(tagIntent);
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden view takes no layout space; a null view is ignored.
     */
    public static void setVisibleOrGone(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Keeps the keys of episodes that are unseen, not downloaded and streamable according to
     * EpisodeHelper.canStream; a null list returns an empty list.
     */
    public static List getNotDownloadedIds(List itemList) {
        List ids = new ArrayList<>((itemList == null) ? 0 : itemList.size());
        if (itemList != null) {
            for (Episode episode : (List<Episode>) itemList) {
                // Only download if it's not already done
                if (!episode.isSeen() && (episode.getDownloadStatus() == DownloadStatus.NOT_DOWNLOADED) && EpisodeHelper.canStream(episode)) {
                    ids.add(episode.getKey());
                }
            }
        }

        return ids;
    }

    /**
     * Returns how many ids were marked and handed over for download; a null context or list
     * returns 0 without side effects.
     */
    public static int downloadEpisodesLimited(AbstractWorkerActivity context, List episodeIds, int maxDownloadLimit) {
        int nbRequestedDownloads = 0;
        if ((context != null) && (episodeIds != null)) {
            List episodesTobeDownloaded;
            // Copied so the caller's list is not changed by the trimming below.
            List episodesToBeConsidered = new ArrayList<>(episodeIds);

            // User global limit
            if (maxDownloadLimit > 0) {
                episodesTobeDownloaded = MiscUtils.subListSerializable(episodesToBeConsidered, maxDownloadLimit);
            } else {
                episodesTobeDownloaded = episodesToBeConsidered;
            }
            nbRequestedDownloads = episodesTobeDownloaded.size();

            // Really Download
            EpisodeHelper.updateDownloadStatus(episodesTobeDownloaded, DownloadStatus.DOWNLOAD_IN_PROGRESS);
            context.downloadEpisodes2(episodesTobeDownloaded);
        }
        return nbRequestedDownloads;
    }

    /**
     * The icon and the accessibility description both flip on markedAsPlaylist, so the description
     * names the action the button performs.
     */
    public static void setPlaylistIcon(Context context, ImageView playlistToggleIcon, final boolean markedAsPlaylist) {
        if ((context != null) && (playlistToggleIcon != null)) {
            BitmapHelper.setImageResourceSafely(playlistToggleIcon, markedAsPlaylist ? R.drawable.ic_action_remove_from_queue : R.drawable.ic_action_add_to_queue);
            playlistToggleIcon.setContentDescription(markedAsPlaylist ? context.getString(R.string.removeFromPlaylist) : context.getString(R.string.addToPlaylist));
        }
    }

    /**
     * Collects getKey() of each element in iteration order, whatever entity type is passed; a null
     * collection gives an empty list.
     */
    public static List extractPodcastIds(Collection episodes) {
        List podcastIds = new ArrayList<>((episodes == null) ? 0 : episodes.size());
        if (episodes != null) {
            for (BaseEntity episode : (Collection<BaseEntity>) episodes) {
                podcastIds.add(episode.getKey());
            }
        }
        return podcastIds;
    }

    /**
     * The playlist screen is offered only when at least one internal player is enabled; the type
     * goes in as its ordinal, so the receiver reads an int.
     */
    public static void openPlaylist(Context context, PlaylistType playlistType) {
        if (context != null) {
            boolean isInternalAudioPlayerEnabled = AppPreferences.isInternalAudioPlayerEnabled();
            boolean isInternalVideoPlayerEnabled = AppPreferences.isInternalVideoPlayerEnabled();
            if (isInternalAudioPlayerEnabled || isInternalVideoPlayerEnabled) {
                Intent downloadManagerIntent = new Intent(context, PlayListActivity.class);
                downloadManagerIntent.putExtra("playlistType", playlistType.ordinal());
                downloadManagerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(downloadManagerIntent);
            } else {
                showToast(context, context.getString(R.string.playlistOnlyAvailableForWithInternalPlayer));
            }
        }
    }

    /**
     * Returns null only for a null context. isTopLayer adds NEW_TASK for callers outside an
     * activity stack; REORDER_TO_FRONT is set in both cases.
     */
    public static Intent createDownloadManagerIntent(Context context, boolean isTopLayer) {
        Intent downloadManagerIntent = null;
        if (context != null) {
            downloadManagerIntent = new Intent(context, DownloadManagerActivity.class);
            if (isTopLayer) {
                downloadManagerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } else {
                downloadManagerIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
        }
        return downloadManagerIntent;
    }

    /**
     * Builds the intent through createDownloadManagerIntent and starts it when one was produced.
     */
    public static void openDownloadManager(Context context, boolean isTopLayer) {
        if (context != null) {
            Intent downloadManagerIntent = createDownloadManagerIntent(context, isTopLayer);
            if (downloadManagerIntent != null) {
                context.startActivity(downloadManagerIntent);
            }
        }
    }

    /**
     * SINGLE_TOP reuses an existing trash screen at the top of the stack instead of stacking a
     * second one.
     */
    public static void openTrash(Context context) {
        if (context != null) {
            Intent trashIntent = new Intent(context, TrashActivity.class);
            trashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(trashIntent);
        }
    }

    /**
     * Filter, order and limit all come from MenuLabelHelper for the downloaded-episodes
     * destination.
     */
    public static void openDownloadedEpisodes(Context context) {
        openFilteredEpisodes(context, Destination.DOWNLOADED_EPISODES, MenuLabelHelper.getMenuFilter(Destination.DOWNLOADED_EPISODES), MenuLabelHelper.getMenuQuery(Destination.DOWNLOADED_EPISODES), MenuLabelHelper.getMenuLimit(Destination.DOWNLOADED_EPISODES));
    }

    /**
     * Same as openDownloadedEpisodes, using the LASTEST_EPISODES destination settings.
     */
    public static void openLatestEpisodes(Context context) {
        openFilteredEpisodes(context, Destination.LASTEST_EPISODES, MenuLabelHelper.getMenuFilter(Destination.LASTEST_EPISODES), MenuLabelHelper.getMenuQuery(Destination.LASTEST_EPISODES), MenuLabelHelper.getMenuLimit(Destination.LASTEST_EPISODES));
    }

    /**
     * Delegates to resolveEpisodeId with the current PlayerTask instance, which may be null.
     */
    public static long getCurrentEpisodeId() {
        return ActivityHelper.resolveEpisodeId(PlayerTask.getInstance());
    }

    /**
     * PLAYLIST_VIDEO reads the last played video episode; every other type reads the last played
     * audio episode.
     */
    public static long getPlaylistCurrentId(PlaylistType playlistType) {
        return playlistType == PlaylistType.PLAYLIST_VIDEO ? AppPreferences.getLastPlayedVideoEpisode() : AppPreferences.getLastPlayedAudioEpisode();
    }

    // Falls back to the active episode when the player's episode is not in a playlist
    public static long resolveEpisodeId(PlayerTask playerTask) {
        // For example, a player episode 42 that is no longer in any playlist becomes -1, and the
        // result is then whatever getActiveEpisodeId returns.
        long result = -1;
        if (playerTask != null) {
            result = playerTask.getCurrentEpisodeId();
            if (!PlaylistHelper.isInPlaylist(result)) {
                result = -1;
            }
        }
        return (result != -1) ? result : ActivityHelper.getActiveEpisodeId();
    }

    /**
     * NameNotFoundException is the normal not-installed outcome and stays silent; any other
     * exception is reported, and both return false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean appInstalled = false;
        if (context != null && !TextUtils.isEmpty(packageName)) {
            PackageManager pm = context.getPackageManager();
            try {
                pm.getPackageInfo(packageName, 0);
                appInstalled = true;
            } catch (PackageManager.NameNotFoundException ignored) {
                // That's correct, the app is not installed on the phone
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
        return appInstalled;
    }

    /**
     * One build channel is unlocked outright. Otherwise counter values 1 to 49 reuse the stored
     * flag, and anything else runs a package check. For example, from 0 a check runs and the
     * counter becomes 1; the next 49 calls read the preference; at 50 it resets and checks again.
     */
    public static boolean isDonationUnlocked(Context context) {
        boolean result;

        if (PodcastAddictApplication.distributionChannel == StoreType.MOBIROO) {
            result = true;
        } else {
            // Donate mode activated
            if ((donateCheckCounter > 0) && (donateCheckCounter < 50)) {
                result = AppPreferences.isDonate();
                donateCheckCounter++;
            } else {
                // Reset donate mode check mechanism
                if (donateCheckCounter >= 50) {
                    donateCheckCounter = 0;
                }

                result = checkDonateAppInstalled(context);
                donateCheckCounter++;
            }
        }
        return result;
    }

    /**
     * Needs both the package to be installed and an activity answering the check action, tracked
     * as 0, 1 or 2; only 2 counts. The result is written to preferences so isDonationUnlocked can
     * reuse it between checks.
     */
    private static boolean checkDonateAppInstalled(Context context) {
        int isDonateInstalled = 0;
        try {
            if (context != null) {
                if (isPackageInstalled(context, "com.bambuna.podcastaddictdonate")) {
                    isDonateInstalled = 1;
                    if (isActivityAvailable(context, "com.bambuna.podcastaddictdonate.check")) {
                        isDonateInstalled = 2;
                    }
                }
            }
        } catch (Exception ignored) {
            ignored.getMessage();
        }

        boolean result = isDonateInstalled == 2;
        AppPreferences.setDonate(result);
        return result;
    }

    /**
     * The string is used as an intent action, and the result is true when the package manager
     * returns at least one matching activity; query failures are reported and return false.
     */
    public static final boolean isActivityAvailable(Context context, String activity) {
        boolean result = false;
        if (context != null && !TextUtils.isEmpty(activity)) {
            Intent i = new Intent(activity);
            try {
                List list = context.getPackageManager().queryIntentActivities(i, 65536);
                result = !list.isEmpty();
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
        return result;
    }

    /**
     * Falls back to the donation web page in a browser when the store app cannot open the market
     * URL.
     */
    public static void openDonateMarket(Context context) {
        try {
            final Intent marketAppIntent = new Intent(Intent.ACTION_VIEW);
            marketAppIntent.setData(Uri.parse(StoreUrlHelper.getDonateMarketUrl()));
            context.startActivity(marketAppIntent);
        } catch (Exception e) {
            showToast(context, "Failed to access the market...");
            openUrlInBrowser(context, StoreUrlHelper.getDonateUrl(), false);
        }
        // -5 forces fresh checks: values from -5 to 0 each run a package check, so the next six
        // calls check again before the counter reaches 1 and caching resumes.
        donateCheckCounter = -5;
    }

    /**
     * Stores the last played episode and its playing flag, then broadcasts the player release;
     * nothing happens for a null context.
     */
    public static void setEpisodePlayedState(final Context context, long episodeId, final boolean playing) {
        if (context != null) {
            AppPreferences.setLastPlayedEpisode(episodeId, playing);
            // Release player broadcast
            EventBroadcaster.releasePlayer(context);
        }
    }

    /**
     * The animation starter is posted to the view's queue so it runs after the new resource is set
     * and the view has processed it; imageView must be non-null.
     */
    public static void setImageResourceAnimated(ImageView imageView, int resourceId) {
        BitmapHelper.setImageResourceSafely(imageView, resourceId);
        imageView.post(new ImageViewAnimationStarter(imageView));
    }

    /**
     * Skips menu items that already have an action view, so repeated calls do not replace a button
     * that is already animating.
     */
    public static void setMenuButtonIcon(MenuItem menuItem, ImageButton imageButton, int resourceId) {
        if ((imageButton != null) && (menuItem != null) && (MenuItemCompat.getActionView(menuItem) == null)) {
            BitmapHelper.setImageResourceSafely(imageButton, resourceId);
            imageButton.post(new ImageButtonAnimationStarter(imageButton));
            MenuItemCompat.setActionView(menuItem, imageButton);
        }
    }

    /**
     * The icon is cleared so only the animated button shows; a null menu item just animates the
     * button.
     */
    public static void startMenuAnimation(Context context, MenuItem menuItem, ImageButton imageButton, int animationId) {
        if (imageButton != null) {
            Animation rotation = AnimationUtils.loadAnimation(context, animationId);
            imageButton.startAnimation(rotation);
            if (menuItem != null) {
                menuItem.setIcon(null);
                MenuItemCompat.setActionView(menuItem, imageButton);
            }
        }
    }

    /**
     * Stops and removes any action view first, otherwise it would keep covering the restored
     * static icon.
     */
    public static void setMenuIconClearingView(MenuItem menuItem, int resourceId) {
        if (menuItem != null) {
            View actionView = MenuItemCompat.getActionView(menuItem);
            if (actionView != null) {
                actionView.clearAnimation();
                MenuItemCompat.setActionView(menuItem, (View) null);
            }
            menuItem.setIcon(resourceId);
        }
    }

    /**
     * The animation is cleared before the new image is set, so a spinning icon comes to rest
     * showing the new resource.
     */
    public static void setImageResourceStopAnimation(ImageView imageView, int resourceId) {
        if (imageView != null) {
            imageView.clearAnimation();
            BitmapHelper.setImageResourceSafely(imageView, resourceId);
        }
    }

    /**
     * Episodes that can't be played internally never show a bar. The value from getPositionToResume() is
     * the one handed to setProgress as the current position.
     */
    public static void updateProgressBar(ProgressBar progressBar, Episode episode, boolean force) {
        if (progressBar != null) {
            boolean canPlayInternally = PlayerHelper.canPlayInternally(episode);
            if (canPlayInternally) {
                // Without force, a getPositionToResume() value of 1000 or less hides the bar, the same
                // threshold setProgress applies to the position.
                if (!force && (episode.getPositionToResume() <= 1000L)) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    // fix to extract the proper duration for the progress bar
                    long fileDuration = episode.getDuration();
                    if (fileDuration == -1) {
                        fileDuration = MiscUtils.parseDurationToMillis(episode.getDurationText());
                        // update it in the DB if value retrieved
                        if (fileDuration != -1) {
                            episode.setDuration(fileDuration);
                            PodcastAddictApplication.getInstance().getDatabase().updateEpisode(episode);
                        }
                    }
                    // If the duration stays -1, setProgress hides the bar because it requires a
                    // positive duration.
                    setProgress(progressBar, episode.getPositionToResume(), fileDuration, force);
                }
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the bar only when the position is past 1 second, more than 5 seconds remain and at
     * least 1% is played; force skips those checks but still needs a positive duration. For
     * example, 30000 of 600000 ms is 5% and shown, and 597000 of 600000 is hidden.
     */
    public static void setProgress(ProgressBar progressBar, long currentPos, long duration, boolean force) {
        if (progressBar != null) {
            boolean displayProgress = force || (currentPos > 1000L);
            if (displayProgress) {
                // For at least 1% progress...
                displayProgress = (duration > 0) && (force || ((duration - currentPos) > 5000L));
                if (displayProgress) {
                    // Capped at 100 so a position beyond the duration still gives a valid
                    // percentage.
                    long percent = Math.min((currentPos * 100) / duration, 100);
                    displayProgress = force || (percent >= 1L);
                    if (displayProgress) {
                        progressBar.setMax((int) duration);
                        progressBar.setProgress((int) currentPos);
                    }
                }
            }
            progressBar.setVisibility(displayProgress ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Whole days since the install date, using integer division, so 36 hours gives 1; a missing
     * install date (0 or less) returns 0.
     */
    public static long getDaysSinceLastCheck() {
        long daysSinceLastCheck = 0;
        long installDate = AppPreferences.getInstallDate();
        if (installDate > 0) {
            daysSinceLastCheck = (System.currentTimeMillis() - installDate) / DateUtils.DAY_IN_MILLIS;
        }
        return daysSinceLastCheck;
    }

    @SuppressWarnings("unchecked")
    public static void replaceFragment(AbstractActivity context, DialogAsyncTask dialogAsyncTask, List taskParams) {
        if ((dialogAsyncTask != null) && (context != null)) {
            // Attach a new DialogAsyncTask
            context.setRetainedState(dialogAsyncTask);
            // and attach it to the running activity
            context.getRetainedState().attach(context);
            // Execute the task...
            ActivityHelper.executeTaskWithList(dialogAsyncTask, taskParams);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressWarnings("unchecked")
    public static void executeTaskWithId(AsyncTask asyncTask, Long paramId) {
        if (asyncTask != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Long[]{paramId});
            } else {
                asyncTask.execute(new Long[]{paramId});
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressWarnings("unchecked")
    public static void executeTaskWithList(AsyncTask asyncTask, List params) {
        if (asyncTask != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new List[]{params});
                } else {
                    asyncTask.execute(new List[]{params});
                }
            } catch (Exception e) {
                CrashReporter.logException(e);
                CrashReporter.logException(new Exception("Failed to excecute background task " + asyncTask.getClass().getSimpleName() + " : " + MiscUtils.getErrorMessage(e)));
            }
        }
    }

    public static void showDialogFragment(FragmentActivity context, DialogFragment fragment) {
        // Finishing activities are skipped, since showing a fragment on them can throw; the class
        // simple name is used as the fragment tag.
        if ((fragment != null) && (context != null) && !context.isFinishing()) {
            try {
                fragment.show(context.getSupportFragmentManager(), fragment.getClass().getSimpleName());
            } catch (Exception e) {
                CrashReporter.logException(e);
                Log.e("showFragmentDialog()", "Failed to open dialog: " + fragment.getClass().getSimpleName() + ((e == null) && (e.getMessage() != null) ? "" : e.getMessage()));
            }
        }
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public static void copyToClipboard(Context context, String value) {
        try {
            if (context != null && value != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    final ClipData clip = ClipData.newPlainText(value, value);
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(clip);
                } else {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(value);
                }

                showToast(context, context.getString(R.string.copyUrlDone));
            }
        } catch (Exception e) {
            ActivityHelper.showToast(context, context.getString(R.string.clipboardCopyFailure));
        }
    }

    /**
     * Every podcast the application holds is offered for reset through confirmResetDialog.
     */
    public static void confirmResetPodcasts(AbstractWorkerActivity context) {
        if (context != null) {
            StringBuilder stringBuilder = new StringBuilder(context.getString(R.string.confirmPodcastsReset));
            List ids = extractPodcastIds(PodcastAddictApplication.getInstance().getPodcasts());
            confirmResetDialog(context, ids, stringBuilder.toString());
        }
    }

    /**
     * Nothing is shown for a null context or empty ids; PodcastResetTask(false) runs with the ids
     * once the user confirms.
     */
    public static void confirmResetDialog(AbstractWorkerActivity context, List ids, String message) {
        if ((context != null) && (ids != null) && !ids.isEmpty()) {
            // ask confirmation
            context.showConfirmDialog(new PodcastResetTask(false), ids, context.getString(R.string.reset) + "...", message, true);
        }
    }

    /**
     * The result comes back to the activity's onActivityResult with request code 11.
     */
    public static void openLanguageSelection(Activity activity) {
        activity.startActivityForResult(new Intent(activity, LanguageSelectionActivity.class), 11);
    }

    /**
     * Opens the filtering screen for one podcast, passing its id as a long extra.
     */
    public static void openPodcastFiltering(Context context, long podcastId) {
        final Intent it = new Intent(context, PodcastFilteringActivity.class);
        it.putExtra("podcastId", podcastId);
        context.startActivity(it);
    }

    /**
     * Opens the tags screen for one podcast, passing its id as a long extra.
     */
    public static void openPodcastTags(Context context, long podcastId) {
        final Intent it = new Intent(context, PodcastTagsActivity.class);
        it.putExtra("podcastId", podcastId);
        context.startActivity(it);
    }

    /**
     * Opens the artwork screen for one podcast, passing its id as a long extra.
     */
    public static void openPodcastArtwork(Context context, long podcastId) {
        final Intent it = new Intent(context, PodcastArtworkActivity.class);
        it.putExtra("podcastId", podcastId);
        context.startActivity(it);
    }

    // Displays a slash separated text as a comma separated list
    public static void setSlashSeparatedText(TextView view, String text) {
        if (view != null) {
            if (!TextUtils.isEmpty(text)) {
                // For example, "News/ Politics /Talk" becomes "News, Politics, Talk". split drops
                // trailing empty pieces, so "A/B/" gives "A, B".
                String[] list = text.split("/");
                int nbItems = 0;
                StringBuilder stringBuilder = new StringBuilder();
                for (String item : list) {
                    if (nbItems++ > 0) {
                        stringBuilder.append(", ");
                    }
                    stringBuilder.append(item.trim());
                }
                view.setText(stringBuilder.toString());
            } else {
                // Empty text sets a single space instead of clearing the view.
                view.setText(" ");
            }
        }
    }

    /**
     * Uses the playlist's current id; when that is -1 and the current playlist is not empty, the
     * last played episode is used if it is still in that playlist. Otherwise the result is -1.
     */
    public static long getActiveEpisodeId() {
        long result = -1;
        PlaylistManager playlistManager = PlaylistManager.getInstance();
        if (playlistManager != null) {
            result = playlistManager.getCurrentId();
            if (result == -1 && !playlistManager.isCurrentEmpty()) {
                long lastPlayedEpisodeId = AppPreferences.getLastPlayedEpisode();
                if (playlistManager.containsInCurrent(lastPlayedEpisodeId)) {
                    result = lastPlayedEpisodeId;
                }
            }
        }
        return result;
    }

    /**
     * Returns -1 when no episode was last played for that type; otherwise it returns whatever
     * indexOfInType gives for that episode.
     */
    public static int getPlaylistPosition(PlaylistType playlistType) {
        int currentEpisodeIndex = -1;
        long episodeId = ActivityHelper.getPlaylistCurrentId(playlistType);
        if (episodeId != -1) {
            PlaylistManager playlistManager = PlaylistManager.getInstance();
            if (playlistManager != null) {
                currentEpisodeIndex = playlistManager.indexOfInType(episodeId, playlistType);
            }
        }
        return currentEpisodeIndex;
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public static void configureWebViewBackground(WebView webView, boolean forceHwAcceleration) {
        if (webView != null) {
            // Forced software rendering gets a fully transparent background.
            if (AppPreferences.isForceWebViewSoftwareRendering()) {
                webView.setBackgroundColor(0x00000000);
            } else {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        // Alpha 1 out of 255 gives a nearly transparent black background.
                        webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
                        if (forceHwAcceleration) {
                            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
                        }
                    } else {
                        // Devices before HONEYCOMB get a fully transparent background.
                        webView.setBackgroundColor(0x00000000);
                    }
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void configureWebView(Context context, WebView webView) {
        if (webView != null && (context != null)) {
            WebSettings webSettings = webView.getSettings();
            // Network loads are blocked whenever NetworkUtils refuses mode 4, so embedded remote
            // content stays unloaded on disallowed networks.
            webSettings.setBlockNetworkLoads(!NetworkUtils.isNetworkAllowed(context, 4));
            WebSettings.PluginState flashMode = AppPreferences.getFlashDisplayMode();
            // JavaScript follows the plugin preference: it is on for any plugin state other than
            // OFF.
            webSettings.setJavaScriptEnabled(flashMode != WebSettings.PluginState.OFF);
            webSettings.setPluginState(flashMode);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            webSettings.setUseWideViewPort(false);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setAppCacheEnabled(false);

            webView.setWebChromeClient(new EmptyWebChromeClient());
            webView.setHorizontalScrollBarEnabled(false);
            webView.setFocusableInTouchMode(false);
            webView.setFocusable(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                int episodeFontSize = AppPreferences.getEpisodeFontSize();
                if (episodeFontSize != 0) {
                    // Each font size step is 20%, so a setting of 1 gives 120% and -1 gives 80%; 0
                    // keeps the default zoom.
                    webView.getSettings().setTextZoom(episodeFontSize * 20 + 100);
                }
            }
        }
    }

    /**
     * The icon reflects isSleepTimerEnabled(); no player task means the unmuted icon.
     */
    public static void updateMuteIcon(MenuItem mute) {
        if (mute != null) {
            PlayerTask playerTask = PlayerTask.getInstance();
            setMuteIcon(mute, (playerTask != null) && playerTask.isSleepTimerEnabled());
        }
    }

    /**
     * A null menu item is ignored; muted picks the alarm-mute icon, otherwise the plain alarm
     * icon.
     */
    public static void setMuteIcon(MenuItem menuItem, boolean muted) {
        if (menuItem != null) {
            if (muted) {
                menuItem.setIcon(R.drawable.ic_audio_alarm_mute);
            } else {
                menuItem.setIcon(R.drawable.ic_audio_alarm);
            }
        }
    }

    /**
     * isFavorite() is what drives the favorite icon and title here.
     */
    public static void setFavoriteIcon(MenuItem item, Episode episode) {
        if ((episode != null) && (item != null)) {
            if (episode.isFavorite()) {
                item.setIcon(R.drawable.rating_important);
                item.setTitle(R.string.unflag_favorite);
            } else {
                item.setIcon(R.drawable.rating_not_important);
                item.setTitle(R.string.flag_favorite);
            }
        }
    }

    /**
     * The item is hidden when playback speed is unsupported. The title shows the passed speed only
     * when speed playback is on for the podcast and its adjustment differs from 1; for example
     * 1.5f gives "1.5x", and otherwise "1.0x".
     */
    public static void setSpeedMenuTitle(MenuItem speedMenu, long podcastId, float speedAdjustedTitle) {
        if (speedMenu != null) {
            boolean visible = PlaybackStateHelper.isPlaybackSupported();
            speedMenu.setVisible(visible);

            float speed;
            if (visible && AppPreferences.isSpeedPlaybackOn(podcastId) && (AppPreferences.getSpeedAdjustmentForPodcast(podcastId) != 1)) {
                speed = speedAdjustedTitle;
            } else {
                speed = 1;
            }

            speedMenu.setTitle("" + speed + "x");
        }
    }

    /**
     * Returns -1 when no episode was last played for that type or the episode cannot be found.
     */
    public static long getPlaylistEpisodePodcastId(PlaylistType playlistType) {
        long podcastId = -1;
        long episodeId = ActivityHelper.getPlaylistCurrentId(playlistType);
        if (episodeId != -1) {
            Episode episode = EpisodeHelper.getEpisode(episodeId);
            if (episode != null) {
                podcastId = episode.getPodcastId();
            }
        }
        return podcastId;
    }

    /**
     * Produces "v " followed by versionName; any lookup failure leaves the string empty and the
     * fallback "v ?.?" is returned.
     */
    public static String getAppVersion(Context context) {
        String appVersion = "";
        if (context != null) {
            try {
                PackageInfo pinfo = PodcastAddictApplication.getInstance().getPackageManager().getPackageInfo(context.getPackageName(), 0);
                appVersion = "v ";
                appVersion += pinfo.versionName;
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }

        return TextUtils.isEmpty(appVersion) ? "v ?.?" : appVersion;
    }

    /**
     * Builds a text block with the app version, Android release and device brand and model,
     * preceded by a separator line.
     */
    public static String getDeviceInfo(Context context) {
        StringBuilder result = new StringBuilder("\n\n--------------------\n\n");
        result.append("Podcast Addict: ").append(getAppVersion(context)).append("\n");
        result.append("Android:  " + Build.VERSION.RELEASE).append("\n");
        result.append("Device:  " + Build.BRAND).append(" / ").append(Build.MODEL).append("\n");

        return result.toString();
    }

    public static void openFileBrowser(Context context) {
        if (context != null) {
            Intent fileBrowserIntent = new Intent(context, FileBrowserActivity.class);
            // NO_HISTORY keeps the browser out of the back stack once the user leaves it; it
            // starts in the last folder stored in preferences.
            fileBrowserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
            fileBrowserIntent.putExtra("rootFolder", AppPreferences.getLatestFolder());
            context.startActivity(fileBrowserIntent);
        }
    }

    /**
     * Updates the icon, then notifies the data holder, then the listener; listener must be
     * non-null.
     */
    public static void switchDisplayMode(Context context, ToggleListener listener, MenuItem toggleDisplayMode, DisplayMode displayMode) {
        // update button icon
        setDisplayModeIcon(context, toggleDisplayMode, displayMode);

        PodcastAddictApplication.getInstance().getDataHolder().notifyHandler(true, false);
        listener.onToggled(true);
    }

    public static void updateDisplayModeMenu(Context context, Menu optionsMenu, DisplayMode displayMode) {
        if (optionsMenu != null) {
            setDisplayModeIcon(context, optionsMenu.findItem(R.id.displayMode), displayMode);
        }
    }

    /**
     * The icon and title name the next mode in the cycle: LIST offers grid, GRID offers large
     * grid, LARGE_GRID offers list. displayMode must be non-null.
     */
    public static void setDisplayModeIcon(Context context, MenuItem item, DisplayMode displayMode) {
        if ((context != null) && (item != null)) {
            // update the icon in the menu
            switch (displayMode) {
                case LIST:
                    item.setIcon(R.drawable.ic_action_tiles_small);
                    item.setTitle(context.getString(R.string.gridDisplayMode));
                    break;
                case GRID:
                    item.setIcon(R.drawable.collections_view_as_grid);
                    item.setTitle(context.getString(R.string.largeGridDisplayMode));
                    break;
                case LARGE_GRID:
                    item.setIcon(R.drawable.collections_view_as_list);
                    item.setTitle(context.getString(R.string.listDisplayMode));
            }
        }
    }

    /**
     * Focus is requested at once, and SoftInputShowListener runs once the dialog is shown, which
     * is when the keyboard can attach to the view.
     */
    public static void setDialogFocusOnShow(Context context, Dialog dialog, TextView view) {
        if (context != null && dialog != null && view != null) {
            // SHOW Keyboard
            view.requestFocus();
            dialog.setOnShowListener(new SoftInputShowListener(context, view));
        }
    }

    /**
     * Nothing happens without an activity or with no ids; the reset progress task runs through
     * showConfirmDialog with no title or message.
     */
    public static void startCategoryAction(AbstractWorkerActivity activity, List episodeIds) {
        if ((activity != null) && (episodeIds != null) && !episodeIds.isEmpty()) {
            activity.showConfirmDialog(new ResetProgressTask(), episodeIds, null, null, false);
        }
    }

    /**
     * Same shape as startCategoryAction, running EpisodeUpdateTask on the ids.
     */
    public static void startPodcastAction(AbstractWorkerActivity activity, List episodeIds) {
        if ((activity != null) && (episodeIds != null) && !episodeIds.isEmpty()) {
            activity.showConfirmDialog(new EpisodeUpdateTask(), episodeIds, null, null, false);
        }
    }

    /**
     * The title names the layout the user would switch to, so car layout on shows the default
     * layout label.
     */
    public static void setLayoutMenuTitle(Activity activity, MenuItem switchLayoutModeMenu, boolean carLayout) {
        if ((activity != null) && (switchLayoutModeMenu != null)) {
            switchLayoutModeMenu.setTitle(carLayout ? activity.getString(R.string.defaultLayout) : activity.getString(R.string.carLayout));
        }
    }

    /**
     * Flips and saves the preference first, then retitles the menu from the new value.
     */
    public static void toggleLayoutMode(Activity activity, MenuItem switchLayoutModeMenu) {
        if ((activity != null) && (switchLayoutModeMenu != null)) {
            boolean carLayout = !AppPreferences.isCarLayout();
            AppPreferences.setCarLayout(carLayout);
            setLayoutMenuTitle(activity, switchLayoutModeMenu, carLayout);
        }
    }

    /**
     * The filter, order and limit go in as raw extras, and the destination as its ordinal, so the
     * receiving screen reads an int.
     */
    public static void openFilteredEpisodes(Context context, Destination menuItem, String filter, String query, int limit) {
        if (context != null) {
            final Intent newIntent = new Intent(context, FilteredEpisodeListActivity.class);
            newIntent.putExtra("whereClause", filter);
            newIntent.putExtra("orderByClause", query);
            newIntent.putExtra("limitClause", limit);
            newIntent.putExtra("menuItem", menuItem.ordinal());
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(newIntent);
        }
    }

    /**
     * SINGLE_TOP reuses a search screen already at the top; the podcast id goes in as a long
     * extra.
     */
    public static void openEpisodeSearch(Context context, long podcastId) {
        if (context != null) {
            final Intent newIntent = new Intent(context, EpisodeSearchActivity.class);
            newIntent.putExtra("podcastId", podcastId);
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(newIntent);
        }
    }

    /**
     * Hidden when there is no getDownloadUrl() value or the episode is downloaded. When not downloaded,
     * it is shown only if the episode is downloadable.
     */
    public static void updateDownloadMenuItem(Context context, MenuItem downloadedEpisodeMenuItem, Episode episode) {
        if ((context != null) && (downloadedEpisodeMenuItem != null) && (episode != null)) {
            if (TextUtils.isEmpty(episode.getDownloadUrl())) {
                downloadedEpisodeMenuItem.setVisible(false);
            } else {
                // The status is refreshed first so the title and visibility match the file's
                // current state.
                DownloadStatus selectedEpisodeStatus = EpisodeHelper.refreshDownloadStatus(episode, true);
                switch (selectedEpisodeStatus) {
                    case NOT_DOWNLOADED:
                        downloadedEpisodeMenuItem.setTitle(context.getString(R.string.downloadEpisode));
                        downloadedEpisodeMenuItem.setVisible(EpisodeHelper.canStream(episode));
                        break;
                    case DOWNLOAD_IN_PROGRESS:
                        downloadedEpisodeMenuItem.setTitle(context.getString(R.string.cancelDownload));
                        downloadedEpisodeMenuItem.setVisible(true);
                        break;
                    case DOWNLOADED:
                        downloadedEpisodeMenuItem.setVisible(false);
                        break;
                }
            }
        }
    }

    /**
     * currentlyUnread selects the closed-eye icon, otherwise the open-eye icon.
     */
    public static void setReadStateIcon(MenuItem markAsReadMenu, boolean currentlyUnread) {
        if (markAsReadMenu != null) {
            if (currentlyUnread) {
                markAsReadMenu.setIcon(R.drawable.ic_action_eye_closed);
            } else {
                markAsReadMenu.setIcon(R.drawable.ic_action_eye_open);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void ensureStorageFolder(Activity context) {
        if (context != null && !PodcastAddictApplication.getInstance().isStorageCheckDisabled()) {
            boolean kitkat = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                kitkat = true;
            }

            if (kitkat) {
                if (PodcastAddictApplication.getInstance().isCustomStorageEnabled()) {
                    String folder = StorageHelper.getPodcastFolder();
                    // An empty folder preference skips the check entirely.
                    if (!TextUtils.isEmpty(folder)) { // disable when preference is not set
                        File rootFolder = new File(folder);

                        try {
                            boolean validFolder = rootFolder.exists();
                            if (!validFolder) {
                                validFolder = rootFolder.mkdirs();
                            }

                            if (validFolder) {
                                validFolder = rootFolder.canWrite();
                            }

                            if (!validFolder) {
                                CrashReporter.logException(new Exception("Invalid Storage Folder (KitKat & SdCard): " + folder));
                                StorageHelper.showStorageWarning(context, false);
                            }
                        } catch (Exception e) {
                            CrashReporter.logException(e);
                        }
                    }
                }
            }
        }
    }

    private static int getSmallBadgePadding() {
        if (smallBadgePadding == -1) {
            // For example, density 2.0 gives (int)(4.5) = 4 pixels; the + 0.5f rounds to the
            // nearest pixel.
            smallBadgePadding = (int) (2 * PodcastAddictApplication.screenDensity + 0.5f);
        }
        return smallBadgePadding;
    }

    private static int getLargeBadgePadding() {
        if (largeBadgePadding == -1) {
            // For example, density 2.0 gives (int)(8.5) = 8 pixels.
            largeBadgePadding = (int) (4 * PodcastAddictApplication.screenDensity + 0.5f);
        }
        return largeBadgePadding;
    }

    /**
     * Counts 1 to 8 use the large padding, 9 to 99 the small one, and above 99 show "+" at size
     * 14. Zero or negative hides the badge with INVISIBLE, so it still holds its layout space.
     */
    public static void setBadgeCount(TextView badgeView, int itemCount) {
        if (badgeView != null) {
            if (itemCount > 0) {
                if (itemCount < 9) {
                    badgeView.setText(String.valueOf(itemCount));
                    badgeView.setTextSize(12.0f);
                    badgeView.setPadding(0, 0, getLargeBadgePadding(), 0);
                } else if (itemCount > 99) {
                    badgeView.setText("+");
                    badgeView.setTextSize(14.0f);
                    badgeView.setPadding(0, 0, getLargeBadgePadding(), 0);
                } else {
                    badgeView.setText(String.valueOf(itemCount));
                    badgeView.setPadding(0, 0, getSmallBadgePadding(), 0);
                    badgeView.setTextSize(12.0f);
                }
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Failures opening the menu and null fragments or activities are reported to CrashReporter and
     * never thrown to the caller.
     */
    public static void openFragmentContextMenu(Fragment fragment, View sourceView) {
        if (fragment != null && sourceView != null) {
            Activity activity = fragment.getActivity();
            if (activity != null) {
                try {
                    activity.openContextMenu(sourceView);
                } catch (Exception e) {
                    try {
                        CrashReporter.logException(e);
                    } catch (Exception e2) {
                        CrashReporter.logException(e2);
                    }
                }
            } else {
                CrashReporter.logException(new Exception("Activity shouldn't be null..." + MiscUtils.getStackTraceString()));
            }
        } else {
            CrashReporter.logException(new Exception("Fragment shouldn't be null..." + MiscUtils.getStackTraceString()));
        }
    }

    /**
     * Delegates to PreferencesActivity.openStorageSelector with the fromPlayer flag; a null
     * activity is ignored.
     */
    public static void openPreferencesWithFlag(Activity context, boolean fromPlayer) {
        if (context != null) {
            PreferencesActivity.openStorageSelector(context, fromPlayer);
        }
    }
}
