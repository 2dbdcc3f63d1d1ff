/*
 * Draws and drives the player widgets for every provider class that calls it. Providers pass each
 * broadcast to handleIntent, which branches on the action string. State broadcasts build a fresh
 * RemoteViews through buildRemoteViews, fill in episode text, artwork, button states and progress,
 * and send it with pushUpdate to every instance of the given provider class. Click broadcasts
 * either act on the PlayerTask, falling back to EventBroadcaster events when it is null, or open
 * app screens. Episode data comes from the player when it holds an episode, otherwise from the
 * stored active episode.
 */
package com.velbero.podcast.addict.v2.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.a.a.h;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.PodcastListActivity;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.ArtworkLoader;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.EpisodeHelper;
import com.velbero.podcast.addict.v2.helpers.EventBroadcaster;
import com.velbero.podcast.addict.v2.helpers.PlayerHelper;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.helpers.TextJoiner;
import com.velbero.podcast.addict.v2.f.bitmap.ImageType;
import com.velbero.podcast.addict.v2.util.color.ColorHelper;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.PlaylistManager;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.service.PodcastAddictService;
import com.velbero.podcast.addict.v2.service.player.PlayerTask;

public class WidgetHelper {

    /**
     * Perform an action related to the player
     */
    private static void performAction(PlayerTask playerService, long id, int actionCode) {
        // Waits through PlayerHelper.waitForService before looking up the episode. The action is
        // silently dropped when the application instance is missing or no episode has this id.
        PlayerHelper.waitForService(10);
        PodcastAddictApplication application = PodcastAddictApplication.getInstance();
        Episode episode = application == null ? null : EpisodeHelper.getEpisode(id);
        if (episode != null) {
            // Each case sends the command to the PlayerTask when one was passed and otherwise
            // broadcasts the matching event through the application. Codes outside 1 to 5 do
            // nothing.
            switch (actionCode) {
                case 1: // Toggle
                    if (playerService != null) {
                        playerService.toggleMode(id, true);
                    } else {
                        EventBroadcaster.togglePlayback(application, id, true);
                    }
                    break;
                case 2: // Next
                    if (playerService != null) {
                        playerService.changeTrack(1);
                    } else {
                        EventBroadcaster.nextTrack(application);
                    }
                    break;
                case 3: // Prev
                    if (playerService != null) {
                        playerService.changeTrack(-1);
                    } else {
                        EventBroadcaster.previousTrack(application);
                    }
                    break;
                case 4: // fast-forward
                    if (playerService != null) {
                        playerService.jumpTo(true);
                    } else {
                        EventBroadcaster.jumpForward(application, false);
                    }
                    break;
                case 5: // rewind
                    if (playerService != null) {
                        playerService.jumpTo(false);
                    } else {
                        EventBroadcaster.jumpBackward(application, false);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Check if there is any widget of the type passed as a parameter placed on the desktop...
     */
    public static boolean hasWidgets(Context context, Class clazz) {
        boolean result = false;
        if (context != null && clazz != null) {
            // Any exception from the widget manager is swallowed and reported as no widgets, which
            // makes handleIntent ignore the broadcast.
            try {
                ComponentName appWidget = new ComponentName(context, clazz);
                AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = mgr.getAppWidgetIds(appWidget);
                if (appWidgetIds.length > 0) {
                    result = true;
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Returns false and leaves the view untouched when duration or position is -1, the unknown
     * marker used by updateWidget. Both values are divided by 1000 so the bar works in whole
     * units. For example, duration 3725400 and position 61900 give max 3725 and progress 61. The
     * boolean tells callers whether there is anything worth pushing.
     */
    private static boolean setProgress(Context context, Class clazz, RemoteViews widgetView, long duration, long currentPosition) {
        boolean result = false;
        if (context != null && widgetView != null && duration != -1 && currentPosition != -1) {
            widgetView.setProgressBar(R.id.progressBar, (int) (duration / 1000), (int) (currentPosition / 1000), false);
            result = true;
        }
        return result;
    }

    private static boolean setThumbnail(Context context, Class clazz, RemoteViews widgetView, long episodeId, ImageType source) {
        boolean result = false;
        // Returns true whenever context and view exist, even with no bitmap, so the caller still
        // pushes the view. Without a bitmap the thumbnail and placeholder visibility are left as
        // the layout defines them.
        if (context != null && widgetView != null) {
            Bitmap sourceBitmap = loadThumbnail(episodeId, source);

            if (sourceBitmap != null) {
                widgetView.setImageViewBitmap(R.id.thumbnail, sourceBitmap);
                widgetView.setViewVisibility(R.id.thumbnail, View.VISIBLE);
                widgetView.setViewVisibility(R.id.placeHolder, View.GONE);
            }
            result = true;
        }
        return result;
    }

    private static Bitmap loadThumbnail(long episodeId, ImageType source) {
        // An id of -1 means no episode and yields null without touching the data holder.
        return episodeId != -1 ? PodcastAddictApplication.getInstance().getDataHolder().loadBitmap(episodeId, null, source) : null;
    }

    private static void setBufferingVisibility(RemoteViews widgetView, boolean isBuffering) {
        if (widgetView != null) {
            // The buffering layout is collapsed (GONE) rather than hidden, so it takes no space
            // while not buffering.
            widgetView.setViewVisibility(R.id.bufferingLayout, isBuffering ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * buildRemoteViews calls this for every freshly built view, so each push carries the current
     * colour preferences. Buttons are tinted through ImageView.setColorFilter, and both text lines
     * get the font colour.
     */
    private static void applyColorFilters(RemoteViews widgetView) {
        if (widgetView != null) {
            applyBackground(widgetView);
            final int buttonsColor = AppPreferences.getWidgetButtonsColor();
            widgetView.setInt(R.id.playButton, "setColorFilter", buttonsColor);
            widgetView.setInt(R.id.rewind, "setColorFilter", buttonsColor);
            widgetView.setInt(R.id.fastForward, "setColorFilter", buttonsColor);
            widgetView.setInt(R.id.playListButton, "setColorFilter", buttonsColor);
            widgetView.setInt(R.id.previousTrackButton, "setColorFilter", buttonsColor);
            widgetView.setInt(R.id.nextTrackButton, "setColorFilter", buttonsColor);
            widgetView.setInt(R.id.downloadedEpisodesButton, "setColorFilter", buttonsColor);
            widgetView.setInt(R.id.newEpisodesButton, "setColorFilter", buttonsColor);
            widgetView.setInt(R.id.updatePodcastsButton, "setColorFilter", buttonsColor);

            final int fontColor = AppPreferences.getWidgetFontColor();
            widgetView.setTextColor(R.id.episode_name, fontColor);
            widgetView.setTextColor(R.id.podcast_name, fontColor);
        }
    }

    private static void updatePlayerButtons(RemoteViews widgetView, boolean isPlaying) {
        if (widgetView != null) {
            // While playing, the play button shows the pause drawable so a tap reads as pause.
            widgetView.setImageViewResource(R.id.playButton, isPlaying ? R.drawable.pause_button : R.drawable.play_button);

            // Preferences are read on every call, so a settings broadcast takes effect without
            // restarting the widget. A disabled button is set to GONE, and its icon and alpha are
            // then not touched.
            final boolean isRewindButtonEnabled = AppPreferences.isWidgetRewindButtonEnabled();
            final boolean isFastForwardButtonEnabled = AppPreferences.isWidgetFastForwardButtonEnabled();
            final boolean isPlayListeButtonEnabled = AppPreferences.isWidgetPlaylistButtonEnabled();
            final boolean isPreviousTrackButtonEnabled = AppPreferences.isWidgetPreviousTrackButtonEnabled();
            final boolean isNextTrackButtonEnabled = AppPreferences.isWidgetNextTrackButtonEnabled();
            final boolean isDownloadedEpisodesButtonEnabled = AppPreferences.isWidgetDownloadedEpisodesButtonEnabled();
            final boolean isNewEpisodesButtonEnabled = AppPreferences.isWidgetNewEpisodesButtonEnabled();
            final boolean isUpdatePodcastsButtonEnabled = AppPreferences.isWidgetUpdateButtonEnabled();

            widgetView.setViewVisibility(R.id.rewind, isRewindButtonEnabled ? View.VISIBLE : View.GONE);
            if (isRewindButtonEnabled) {
                // The seek buttons show the light icon at full alpha (255) while playing. When
                // idle they show the dark icon at alpha 96 out of 255, so they look disabled but
                // still send clicks.
                widgetView.setImageViewResource(R.id.rewind, isPlaying ? R.drawable.rewind_light : R.drawable.rewind_dark);
                widgetView.setInt(R.id.rewind, "setAlpha", isPlaying ? 255 : 96);
            }

            widgetView.setViewVisibility(R.id.fastForward, isFastForwardButtonEnabled ? View.VISIBLE : View.GONE);
            if (isFastForwardButtonEnabled) {
                widgetView.setImageViewResource(R.id.fastForward, isPlaying ? R.drawable.fast_forward_light : R.drawable.fast_forward_dark);
                widgetView.setInt(R.id.fastForward, "setAlpha", isPlaying ? 255 : 96);
            }

            widgetView.setViewVisibility(R.id.playListButton, isPlayListeButtonEnabled ? View.VISIBLE : View.GONE);
            // A null playlist manager counts as having neither a previous nor a next track, so
            // both buttons show their dimmed state.
            final PlaylistManager playlistManager = PlaylistManager.getInstance();

            widgetView.setViewVisibility(R.id.previousTrackButton, isPreviousTrackButtonEnabled ? View.VISIBLE : View.GONE);
            if (isPreviousTrackButtonEnabled) {
                boolean hasPrevious = playlistManager == null ? false : playlistManager.hasPrevious();
                widgetView.setImageViewResource(R.id.previousTrackButton, hasPrevious ? R.drawable.previous_light : R.drawable.previous_dark);
                widgetView.setInt(R.id.previousTrackButton, "setAlpha", hasPrevious ? 255 : 96);
            }

            widgetView.setViewVisibility(R.id.nextTrackButton, isNextTrackButtonEnabled ? View.VISIBLE : View.GONE);
            if (isNextTrackButtonEnabled) {
                boolean hasNext = playlistManager == null ? false : playlistManager.hasNext();
                widgetView.setImageViewResource(R.id.nextTrackButton, hasNext ? R.drawable.next_light : R.drawable.next_dark);
                widgetView.setInt(R.id.nextTrackButton, "setAlpha", hasNext ? 255 : 96);
            }

            widgetView.setViewVisibility(R.id.downloadedEpisodesButton, isDownloadedEpisodesButtonEnabled ? View.VISIBLE : View.GONE);
            widgetView.setViewVisibility(R.id.newEpisodesButton, isNewEpisodesButtonEnabled ? View.VISIBLE : View.GONE);
            widgetView.setViewVisibility(R.id.updatePodcastsButton, isUpdatePodcastsButtonEnabled ? View.VISIBLE : View.GONE);
        }
    }

    private static void applyBackground(RemoteViews widgetView) {
        try {
            if (widgetView != null) {
                // Packs the transparency preference into the top byte and the colour's RGB into
                // the low 24 bits. For example, transparency 0x80 with colour 0xFF336699 gives
                // 0x80336699. The same transparency value is then also set as the view alpha. Any
                // exception is passed to h.a so the rest of the update still runs.
                widgetView.setInt(R.id.background, "setBackgroundColor", (AppPreferences.getWidgetTransparency() << 24) | (AppPreferences.getWidgetColor() & 0x00FFFFFF));
                widgetView.setInt(R.id.background, "setAlpha", AppPreferences.getWidgetTransparency());
            }
        } catch (Exception e) {
            h.a(e);
        }
    }

    public static void updateWidget(Context context, PlayerTask playerService, Class clazz, int layoutId, ImageType source) {
        // Draws the widget from live state rather than from broadcast extras.
        long activeEpisodeId = ActivityHelper.getActiveEpisodeId();

        boolean isPlaying = playerService == null ? false : playerService.isPlaying();
        boolean isBuffering = playerService == null ? false : playerService.isBuffering();

        long currentPosition = -1;
        long duration = -1;
        // A player holding an episode supplies duration and position. Otherwise the stored active
        // episode supplies its duration and resume position. If neither exists, both stay -1, so
        // setProgress leaves the bar as the layout defines it.
        if (playerService != null && playerService.getCurrentEpisodeId() != -1) { // If there is already something in the player

            duration = playerService.getDuration();
            currentPosition = playerService.getCurrentPosition();
        } else if (activeEpisodeId != -1) { // otherwise, if there is an active episode
            Episode activeEpisode = EpisodeHelper.getEpisode(activeEpisodeId);
            if (activeEpisode != null) {
                duration = activeEpisode.getDuration();
                currentPosition = activeEpisode.getPositionToResume();
            }
        }

        updateViews(context, clazz, layoutId, source, activeEpisodeId, isPlaying, duration, currentPosition, isBuffering);
    }

    private static void updateViews(Context context, Class clazz, int layoutId, ImageType source, long activeEpisodeId, boolean isPlaying, long duration, long currentPosition, boolean isBuffering) {
        if (context != null) {
            // The view is built from scratch on every call, with click intents and colours, and
            // then fully replaces what the widget shows.
            RemoteViews widgetView = buildRemoteViews(context, clazz, layoutId);
            if (widgetView != null) {
                String activeEpisodeName = "";
                String activePodcasName = "";
                // An id of -1 means no active episode. Both text lines then stay empty and the app
                // logo is shown.
                if (activeEpisodeId != -1) {
                    Episode activeEpisode = EpisodeHelper.getEpisode(activeEpisodeId);
                    if (activeEpisode != null) {
                        activeEpisodeName = activeEpisode.getTitle();

                        // Update the podcast thumbnail
                        Bitmap sourceBitmap = null;
                        Podcast podcast = PodcastAddictApplication.getInstance().getPodcast(activeEpisode.getPodcastId());
                        // The episode or podcast artwork is requested at the WIDGET image type.
                        sourceBitmap = ArtworkLoader.getEpisodeArtwork(activeEpisode, podcast, ImageType.WIDGET);

                        if (sourceBitmap != null) {
                            widgetView.setImageViewBitmap(R.id.thumbnail, sourceBitmap);
                            widgetView.setViewVisibility(R.id.thumbnail, View.VISIBLE);
                            widgetView.setViewVisibility(R.id.placeHolder, View.GONE);
                        } else {
                            // Without artwork, a known podcast gets a placeholder of its initials
                            // on a colour derived from its key. An unknown podcast falls back to
                            // the app logo.
                            if (podcast != null) {
                                widgetView.setViewVisibility(R.id.thumbnail, View.GONE);
                                widgetView.setInt(R.id.placeHolder, "setBackgroundColor", ColorHelper.getPlaceholderColor(podcast.getKey()));

                                String initials = PodcastHelper.getInitials(podcast);
                                widgetView.setTextViewText(R.id.placeHolder, initials);
                                widgetView.setViewVisibility(R.id.placeHolder, View.VISIBLE);
                            } else {
                                widgetView.setImageViewResource(R.id.thumbnail, R.drawable.logo_sd);
                            }
                        }
                        // The second text line joins the podcast title with the episode's duration
                        // text. It stays empty when the podcast is not found.
                        activePodcasName = podcast == null ? "" : TextJoiner.join(PodcastHelper.getPodcastTitle(podcast, activeEpisode), activeEpisode.getDurationText());
                    } else {
                        // The id points at no stored episode. The texts stay empty and the play
                        // button is forced to its idle state.
                        isPlaying = false; // force UI to display a 'play' button
                    }
                } else {
                    widgetView.setImageViewResource(R.id.thumbnail, R.drawable.logo_sd);
                    // With no active episode, the play state is forced off even if the caller
                    // passed true.
                    isPlaying = false;
                }

                widgetView.setTextViewText(R.id.episode_name, activeEpisodeName);
                widgetView.setTextViewText(R.id.podcast_name, activePodcasName);

                // This must run after isPlaying may have been forced to false above, so a missing
                // episode never shows a pause button.
                updatePlayerButtons(widgetView, isPlaying);

                setProgress(context, clazz, widgetView, duration, currentPosition);
                setBufferingVisibility(widgetView, isBuffering);
                // Progress and buffering are applied last; pushUpdate then replaces the content of
                // every instance of clazz.
                pushUpdate(context, widgetView, clazz);
            }
        }
    }

    /**
     * Open the episode directly from the widget
     */
    private static void openEpisode(Context context, long id, boolean startPlayer) {
        if (context != null) {
            // An id of -1 or an unknown episode opens the podcast list instead.
            if (id == -1) {
                // display main activity instead
                openPodcastList(context);
            } else {
                Episode episode = EpisodeHelper.getEpisode(id);
                if (episode != null) {

                    boolean isDownloaded = EpisodeHelper.isAudio(episode);
                    // For an episode where isAudio is true, the player is opened only when
                    // startPlayer is set. Other episodes always continue: they use the internal
                    // player activity with NO_HISTORY, NEW_TASK and CLEAR_TOP when that preference
                    // is on, or an external player otherwise.
                    if (startPlayer || !isDownloaded) {
                        Intent intent = ActivityHelper.createPlayerIntent(context, id, isDownloaded, !isDownloaded, true, false);

                        if (isDownloaded) {
                            context.startActivity(intent);
                        } else {
                            if (AppPreferences.isInternalVideoPlayerEnabled()) {
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                        Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(intent);
                            } else {
                                // Play file externally
                                PlayerHelper.playEpisodeExternally(context, episode);
                            }
                        }
                    }
                } else { // Episode not found: open the podcast list
                    openPodcastList(context);
                }
            }
        }
    }

    private static int getActionCode(String action) {
        // Maps the action string to a performAction code. Any other value, including ToggleAction,
        // null or empty, yields 1 (toggle). For example, "RewindAction" gives 5.
        int actionCode = 1;
        if (!TextUtils.isEmpty(action)) {
            if (action.equals("PreviousTrackAction")) {
                actionCode = 3;
            } else if (action.equals("NextTrackAction")) {
                actionCode = 2;
            } else if (action.equals("FastForwardAction")) {
                actionCode = 4;
            } else if (action.equals("RewindAction")) {
                actionCode = 5;
            }
        }
        return actionCode;
    }

    /**
     * This method handles the click actions on all the widget provider types
     */
    public static void handleIntent(Context context, Intent intent, PlayerTask playerTask, Class clazz, int layoutId, ImageType source) {
        // Make sure the context exists, there is some intent action and there is a widget on the desktop
        if (context != null && intent != null && hasWidgets(context, clazz)) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {

                // Full-refresh broadcasts carry the player state in extras. A missing episodeId
                // reads as -2, meaning 'fall back to the stored active episode', which is
                // different from -1 meaning 'no episode'.
                if (action.equals("com.bambuna.podcastaddict.widget.WidgetProviderHelper.WidgetUpdate") ||
                        action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) ||
                        action.equals(AppWidgetManager.ACTION_APPWIDGET_ENABLED) ||
                        action.equals(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)) {
                    long activeEpisodeId = intent.getLongExtra("episodeId", -2L);
                    if (activeEpisodeId == -2) {
                        activeEpisodeId = ActivityHelper.getActiveEpisodeId();
                    }
                    // Missing duration and position default to 0 rather than -1. setProgress
                    // therefore still draws the bar, at 0 of 0, instead of skipping it.
                    long duration = intent.getLongExtra("duration", 0);
                    long currentPosition = intent.getLongExtra("position", 0);
                    boolean isPlaying = intent.getBooleanExtra("playerStatus", false);
                    boolean isBuffering = intent.getBooleanExtra("bufferingStatus", false);

                    updateViews(context, clazz, layoutId, source, activeEpisodeId, isPlaying, duration, currentPosition, isBuffering);
                } else if (action.equals("com.bambuna.podcastaddict.widget.WidgetProviderHelper.WidgetPositionUpdate")) {
                    // Position-only refresh: apart from the click and colour setup done by
                    // buildRemoteViews, only the progress bar is set. The view is pushed only when
                    // setProgress accepted the values.
                    RemoteViews widgetView = buildRemoteViews(context, clazz, layoutId);
                    long duration = intent.getLongExtra("duration", 0);
                    long currentPosition = intent.getLongExtra("position", 0);
                    if (widgetView != null) {
                        if (setProgress(context, clazz, widgetView, duration, currentPosition)) {
                            pushUpdate(context, widgetView, clazz);
                        }
                    }
                } else if (action.equals("com.bambuna.podcastaddict.widget.WidgetProviderHelper.WidgetSettingsUpdate")) {
                    // Settings refresh re-applies colours and button visibility, using the
                    // player's current play state so the play or pause icon stays right.
                    RemoteViews widgetView = buildRemoteViews(context, clazz, layoutId);
                    if (widgetView != null) {
                        boolean isPlaying = (playerTask == null) ? false : playerTask.isPlaying();
                        applyColorFilters(widgetView);
                        updatePlayerButtons(widgetView, isPlaying);
                        pushUpdate(context, widgetView, clazz);
                    }
                } else if (action.equals("com.bambuna.podcastaddict.widget.WidgetProviderHelper.ReleasePlayerUpdate")) {
                    // Redraws from the PlayerTask state, the same path the UpdateService uses.
                    updateWidget(context, playerTask, clazz, layoutId, source);
                } else if (action.equals("ThumbAction")) {
                    // Resolves the episode from the player and always asks openEpisode to start
                    // the player for it.
                    long id = ActivityHelper.resolveEpisodeId(playerTask);
                    openEpisode(context, id, true);
                } else if (action.equals("PlayListAction")) {
                    ActivityHelper.openPlaylist(context, AppPreferences.getLastPlayedEpisodeType());
                } else if (action.equals("DownloadedEpisodesAction")) {
                    ActivityHelper.openDownloadedEpisodes(context);
                } else if (action.equals("NewEpisodesAction")) {
                    ActivityHelper.openLatestEpisodes(context);
                } else if (action.equals("UpdatePodcastsAction")) {
                    // Starts the app service with isAutoUpdate set, so no screen is opened for
                    // this button.
                    Intent intentToService = new Intent(context, PodcastAddictService.class);
                    intentToService.putExtra("isAutoUpdate", true);
                    context.startService(intentToService);
                } else if (action.equals("ToggleAction") ||
                        action.equals("PreviousTrackAction") ||
                        action.equals("NextTrackAction") ||
                        action.equals("FastForwardAction") ||
                        action.equals("RewindAction")) {

                    // An id of -1 or an unknown episode opens the podcast list instead of sending
                    // a player command.
                    long id = ActivityHelper.resolveEpisodeId(playerTask);
                    if (id != -1) {
                        Episode episode = EpisodeHelper.getEpisode(id);
                        if (episode != null) {
                            final boolean isDownloaded = EpisodeHelper.isAudio(episode);
                            // For an episode where isAudio is true, isPlaying is simply true, so
                            // the command goes straight to performAction. For other episodes, the
                            // PlayerTask's real state is used only when pausing video on
                            // screen-off is disabled and a PlayerTask exists; otherwise isPlaying
                            // is false.
                            final boolean isPlaying = (!isDownloaded && !AppPreferences.isPauseVideoWhenScreenOff() && playerTask != null) ? playerTask.isPlaying() : isDownloaded;
                            if (isPlaying) { // Perform action
                                performAction(playerTask, (int) id, getActionCode(action));
                            } else { // Start the player from the play/pause button
                                // In the not-playing branch only the toggle button starts
                                // playback. Previous, next, rewind and fast-forward do nothing
                                // here.
                                if (action.equals("ToggleAction")) {
                                    if (AppPreferences.isInternalVideoPlayerEnabled()) {
                                        Intent playerIntent = ActivityHelper.createPlayerIntent(context, id, false, true, true, false);
                                        playerIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                                Intent.FLAG_ACTIVITY_NEW_TASK |
                                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        context.startActivity(playerIntent);
                                    } else {
                                        // Play file externally
                                        PlayerHelper.playEpisodeExternally(context, episode);
                                    }
                                }
                            }
                        } else { // Episode not found: open the podcast list
                            openPodcastList(context);
                        }
                    } else { // No episode to play: open the podcast list
                        openPodcastList(context);
                    }
                } else if (action.equals("com.bambuna.podcastaddict.widget.WidgetProviderHelper.WidgetThumbnailUpdate")) {
                    RemoteViews widgetView = buildRemoteViews(context, clazz, layoutId);
                    // A missing thumbnailId reads as -1, so no bitmap is loaded. The view is still
                    // pushed with the layout's own thumbnail state.
                    long id = intent.getLongExtra("thumbnailId", -1);
                    if (widgetView != null) {
                        if (setThumbnail(context, clazz, widgetView, id, source)) {
                            pushUpdate(context, widgetView, clazz);
                        }
                    }
                } else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_ENABLED)) {
                    updateWidget(context, playerTask, clazz, layoutId, source);
                } else if (action.equals("Episode")) {
                    // Nothing to do
                }
            }
        }
    }

    private static void openPodcastList(Context context) {
        Intent intent = new Intent(context, PodcastListActivity.class);
        // NEW_TASK is needed because the widget code starts activities from a non-activity
        // context. SINGLE_TOP reuses the list if it is already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Build the remote view associated to the widget
     */
    private static RemoteViews buildRemoteViews(Context context, Class clazz, int layoutId) {
        RemoteViews widgetView = null;

        if (context != null && clazz != null) {
            // Every call creates a new RemoteViews, and all setup below is redone each time,
            // because a push replaces the widget's previous views.
            widgetView = new RemoteViews(context.getPackageName(), layoutId);

            if (widgetView != null) {
                // Each button broadcasts to the provider class clazz with its own action string,
                // which handleIntent then decodes. All use request code 0 with
                // FLAG_UPDATE_CURRENT. They stay separate PendingIntents because their actions
                // differ.
                widgetView.setOnClickPendingIntent(R.id.playButton,
                        PendingIntent.getBroadcast(context, 0,
                                new Intent(context, clazz).setAction("ToggleAction"), PendingIntent.FLAG_UPDATE_CURRENT));
                widgetView.setOnClickPendingIntent(R.id.previousTrackButton,
                        PendingIntent.getBroadcast(context, 0,
                                new Intent(context, clazz).setAction("PreviousTrackAction"), PendingIntent.FLAG_UPDATE_CURRENT));
                widgetView.setOnClickPendingIntent(R.id.nextTrackButton,
                        PendingIntent.getBroadcast(context, 0,
                                new Intent(context, clazz).setAction("NextTrackAction"), PendingIntent.FLAG_UPDATE_CURRENT));
                widgetView.setOnClickPendingIntent(R.id.rewind,
                        PendingIntent.getBroadcast(context, 0,
                                new Intent(context, clazz).setAction("RewindAction"), PendingIntent.FLAG_UPDATE_CURRENT));
                widgetView.setOnClickPendingIntent(R.id.fastForward,
                        PendingIntent.getBroadcast(context, 0,
                                new Intent(context, clazz).setAction("FastForwardAction"), PendingIntent.FLAG_UPDATE_CURRENT));
                widgetView.setOnClickPendingIntent(R.id.playListButton,
                        PendingIntent.getBroadcast(context, 0,
                                new Intent(context, clazz).setAction("PlayListAction"), PendingIntent.FLAG_UPDATE_CURRENT));
                widgetView.setOnClickPendingIntent(R.id.downloadedEpisodesButton,
                        PendingIntent.getBroadcast(context, 0,
                                new Intent(context, clazz).setAction("DownloadedEpisodesAction"), PendingIntent.FLAG_UPDATE_CURRENT));
                widgetView.setOnClickPendingIntent(R.id.newEpisodesButton,
                        PendingIntent.getBroadcast(context, 0,
                                new Intent(context, clazz).setAction("NewEpisodesAction"), PendingIntent.FLAG_UPDATE_CURRENT));
                widgetView.setOnClickPendingIntent(R.id.updatePodcastsButton,
                        PendingIntent.getBroadcast(context, 0,
                                new Intent(context, clazz).setAction("UpdatePodcastsAction"), PendingIntent.FLAG_UPDATE_CURRENT));
                // The thumbnail and its initials placeholder share one ThumbAction intent, so a
                // tap works whichever of the two is visible.
                PendingIntent thumbIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, clazz).setAction("ThumbAction"), PendingIntent.FLAG_UPDATE_CURRENT);
                widgetView.setOnClickPendingIntent(R.id.thumbnail, thumbIntent);
                widgetView.setOnClickPendingIntent(R.id.placeHolder, thumbIntent);

                // Colours are applied here, so every caller that builds a view also gets the
                // current tint and background.
                applyColorFilters(widgetView);
            }
        }
        return widgetView;
    }


    private static void pushUpdate(Context context, RemoteViews remoteViews, Class clazz) {
        // Updating by ComponentName replaces the views of every placed instance of this provider
        // class at once.
        ComponentName myWidget = new ComponentName(context, clazz);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(myWidget, remoteViews);
    }
}
