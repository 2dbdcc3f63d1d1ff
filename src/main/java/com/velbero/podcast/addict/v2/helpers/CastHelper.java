/*
 * Connects episode playback to a Cast receiver through the companion library's VideoCastManager.
 * buildMediaInfo turns an episode and its podcast into a MediaInfo with title, subtitle, studio,
 * artwork and content type. castEpisode uses it to load a new episode, or toggles pause and play
 * for media already on the receiver, while openCastController and stopCasting act on whatever the
 * receiver already holds. Each entry point calls checkConnectivity first and returns false when
 * that check throws. buildMediaInfo can also write a resolved mime type back to the episode and
 * the database.
 */
package com.velbero.podcast.addict.v2.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.exceptions.CastException;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.sample.castcompanionlibrary.cast.player.VideoCastControllerActivity;
import com.google.sample.castcompanionlibrary.utils.Utils;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.NamedItem;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.service.player.PlayerTask;
import com.velbero.podcast.addict.v2.util.FileTools;
import com.velbero.podcast.addict.v2.util.TextHelper;

public class CastHelper {

    /**
     * Opens the library's controller screen for media already loaded on the receiver, passing the
     * remote MediaInfo converted to a Bundle under the "media" extra. Returns false for null
     * arguments, when nothing is loaded, or when any exception is thrown before result is set.
     */
    public static boolean openCastController(Activity activity, VideoCastManager castManager) {
        boolean result = false;
        if (activity != null && castManager != null) {
            try {
                // Throws when no device is connected, and the catch below then leaves result
                // false.
                castManager.checkConnectivity();
                if (castManager.isRemoteMediaLoaded()) {
                    Bundle mediaWrapper = Utils.fromMediaInfo(castManager.getRemoteMediaInformation());
                    Intent intent = new Intent(activity, VideoCastControllerActivity.class);
                    intent.putExtra("media", mediaWrapper);
                    result = true;
                    activity.startActivity(intent);
                }
            } catch (Exception e) {
                // Nothing to do...
            }
        }
        return result;
    }

    /**
     * Returns null when episode or podcast is null, or when any step throws, since every exception
     * is caught. Artwork and content type are filled in only as available, so a MediaInfo may
     * carry no image or an empty type.
     */
    public static MediaInfo buildMediaInfo(Episode episode, Podcast podcast, boolean isAudio) {
        MediaInfo movieMetadata = null;
        try {
            if (episode != null && podcast != null) {
                MediaMetadata mediaMetadata;
                // isAudio only chooses which media type constant the metadata is created with.
                if (isAudio) {
                    mediaMetadata = new MediaMetadata(3);
                } else {
                    mediaMetadata = new MediaMetadata(2);
                }
                // nullToEmpty keeps null titles and author out of the metadata.
                mediaMetadata.putString("com.google.android.gms.cast.metadata.TITLE", TextHelper.nullToEmpty(episode.getTitle()));
                mediaMetadata.putString("com.google.android.gms.cast.metadata.SUBTITLE", TextHelper.nullToEmpty(podcast.getTitle()));
                mediaMetadata.putString("com.google.android.gms.cast.metadata.STUDIO", TextHelper.nullToEmpty(podcast.getAuthor()));
                // The episode's own cover, looked up by its cover id, is tried first.
                NamedItem item = PodcastAddictApplication.getInstance().getDatabase().getBitmapById(episode.getCoverId());
                // Local artwork paths can't be cast: fall back on the podcast artwork
                if (item == null || (!TextUtils.isEmpty(item.getName()) && item.getName().startsWith("/"))) {
                    item = PodcastAddictApplication.getInstance().getDatabase().getBitmapById(podcast.getThumbnailId());
                }
                // Without a usable name no image is added, and the metadata has no artwork.
                if (item != null && !TextUtils.isEmpty(item.getName())) {
                    Uri imgUrl = Uri.parse(item.getName());
                    WebImage image = new WebImage(imgUrl);
                    mediaMetadata.addImage(image);
                    mediaMetadata.addImage(image);
                }
                // The episode's mimeType field holds the content type passed to setContentType
                // below.
                String episodeType = episode.getMimeType();
                // The type is only resolved when both mimeType and localFileName are empty.
                if (TextUtils.isEmpty(episodeType) && TextUtils.isEmpty(episode.getLocalFileName())) {
                    String url = episode.getDownloadUrl();
                    if (!TextUtils.isEmpty(url)) {
                        episode.setMimeType(FileTools.getMimeType(url));
                        if (TextUtils.isEmpty(episode.getMimeType())) {
                            // When the URL yields no type, the generic string "audio" or "video"
                            // is stored, chosen by isAudio.
                            episode.setMimeType(isAudio ? "audio" : "video");
                        }
                        // Persisted so that later calls find mimeType set and skip this branch.
                        PodcastAddictApplication.getInstance().getDatabase().updateEpisodeType(episode.getKey(), episode.getMimeType());
                    }
                    // Re-read after the possible update; it stays empty when the download URL was
                    // empty.
                    episodeType = episode.getMimeType();
                    if (TextUtils.isEmpty(episodeType)) {
                        // An Exception naming the URL and file name is handed off, and the
                        // MediaInfo is still built with the empty type.
                        com.a.a.h.a(new Exception("Failed to retrieve episode Type for url: " + TextHelper.nullToEmpty(episode.getDownloadUrl()) + ", fileName: " + TextHelper.nullToEmpty(episode.getLocalFileName())));
                    }
                }

                // getDownloadUrl() supplies the content URL of the MediaInfo.
                movieMetadata = new MediaInfo.Builder(episode.getDownloadUrl()).setContentType(episodeType).setStreamType(1).setMetadata(mediaMetadata).build();
            }
        } catch (Exception e) {
            com.a.a.h.a(e);
        }
        return movieMetadata;
    }

    /**
     * Acts as a toggle. An episode whose download URL differs from the receiver's current URL is
     * loaded at its resume position. Otherwise playing media is paused, paused or loaded media is
     * resumed, and with nothing loaded the episode is loaded again. Returns false for a null
     * context, a missing manager or a cast exception, and true otherwise, including when a new
     * episode has a null podcast and nothing is sent.
     */
    public static boolean castEpisode(Context context, Episode episode, Podcast podcast) {
        boolean result = true;
        if (context != null) {
            VideoCastManager castManager = PodcastAddictApplication.getCastManager(context);
            if (castManager != null) {
                try {
                    // Checked on its own so that a disconnected device returns false before the
                    // local player's current episode is changed.
                    castManager.checkConnectivity();
                } catch (CastException | TransientNetworkDisconnectionException | NoConnectionException e) {
                    return false;
                }
                try {
                    // A null episode or an empty URL skips loading and falls through to the pause
                    // and play branches.
                    if (episode != null && !TextUtils.isEmpty(episode.getDownloadUrl()) && !episode.getDownloadUrl().equals(castManager.getRemoteMovieUrl())) {
                        if (podcast != null) {
                            boolean isAudio = EpisodeHelper.isAudio(episode);
                            PlayerTask playerTask = PlayerTask.getInstance();
                            if (playerTask != null) {
                                // The local player switches its current episode to this one before
                                // the remote load starts.
                                playerTask.changeCurrentEpisode(episode.getKey());
                            }
                            // The long resume position is narrowed to int, so values above
                            // Integer.MAX_VALUE wrap around.
                            castManager.startCastControllerActivity(context, buildMediaInfo(episode, podcast, isAudio), (int) episode.getPositionToResume(), true);
                        }
                    } else if (castManager.isRemoteMoviePlaying()) {
                        castManager.pause();
                    } else if (castManager.isRemoteMoviePaused() || castManager.isRemoteMediaLoaded()) {
                        // Reached only when the media is not playing, so paused or merely loaded
                        // media is resumed with play.
                        castManager.play();
                    } else if (episode != null && podcast != null) {
                        // Same URL with nothing loaded remotely: the episode is loaded again, this
                        // time without changing the local player's current episode.
                        castManager.startCastControllerActivity(context, buildMediaInfo(episode, podcast, EpisodeHelper.isAudio(episode)), (int) episode.getPositionToResume(), true);
                    }
                    // Skipped when a cast exception jumps to the catch below.
                    castManager.clearContext(context);
                } catch (CastException | TransientNetworkDisconnectionException | NoConnectionException e) {
                    result = false;
                    // ignore as there is nothing I can do about it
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
     * Returns true as soon as checkConnectivity passes, even if nothing was playing, and stop is
     * sent only for playing or paused media. A cast exception from the connectivity check is
     * printed and leaves false, while one thrown later by stop still returns true.
     */
    public static boolean stopCasting(Context context) {
        boolean result = false;
        if (context != null) {
            VideoCastManager castManager = PodcastAddictApplication.getCastManager(context);
            if (castManager != null) {
                try {
                    castManager.checkConnectivity();
                    result = true;
                    if (castManager.isRemoteMoviePlaying() || castManager.isRemoteMoviePaused()) {
                        castManager.stop();
                    }
                    castManager.clearContext(context);
                } catch (CastException e) {
                    e.printStackTrace();
                } catch (TransientNetworkDisconnectionException e) {
                    e.printStackTrace();
                } catch (NoConnectionException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
