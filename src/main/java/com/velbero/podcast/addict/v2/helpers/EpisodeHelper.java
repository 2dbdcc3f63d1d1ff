/*
 * Static helpers that read, change and save episode state. Most setters change the in-memory
 * Episode, write the matching column through the application's PodcastDatabase, and, where needed,
 * copy the value onto a different cached instance of the same episode. Two static maps back this:
 * smallCache holds Episode objects by key so getEpisode can skip the database, and largeCache
 * records downloaded episodes whose file was already checked so refreshDownloadStatus avoids
 * repeated disk access. MediaMetadataRetriever reads file tags to fill in title, dates, duration,
 * creator and artwork, and extracted artwork is saved as a JPEG under the thumbnails folder and
 * linked through a bitmap row. Other helpers classify media type and streaming support, pick
 * descriptions and time labels for display, and start background read-marking tasks.
 */
package com.velbero.podcast.addict.v2.helpers;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.a.a.h;
import com.velbero.podcast.addict.v2.DownloadStatus;
import com.velbero.podcast.addict.v2.MediaType;
import com.velbero.podcast.addict.v2.PlaylistType;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.f.bitmap.BitmapHelper;
import com.velbero.podcast.addict.v2.f.bitmap.ImageType;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.NamedItem;
import com.velbero.podcast.addict.v2.model.PlaylistManager;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.service.player.PlayerTask;
import com.velbero.podcast.addict.v2.util.DailymotionUrlMatcher;
import com.velbero.podcast.addict.v2.util.DateFormatter;
import com.velbero.podcast.addict.v2.util.FileTools;
import com.velbero.podcast.addict.v2.util.IoUtils;
import com.velbero.podcast.addict.v2.util.MiscUtils;
import com.velbero.podcast.addict.v2.util.StorageHelper;
import com.velbero.podcast.addict.v2.util.TextHelper;
import com.velbero.podcast.addict.v2.util.ThreadHelper;
import com.velbero.podcast.addict.v2.util.VimeoUtils;
import com.velbero.podcast.addict.v2.util.WebTools;
import com.velbero.podcast.addict.v2.util.YoutubeUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Holds no instance state: every member is static, and every database access goes through
 * PodcastAddictApplication.getInstance().
 */
public class EpisodeHelper {
    private static final String TAG = "EpisodeHelper";

    /**
     * Maps an episode id to Boolean.TRUE once refreshDownloadStatus has checked a DOWNLOADED
     * episode's file, or has kept its status because the podcast folder was missing. A present key
     * lets later non-forced calls skip the disk check.
     */
    private static final Map<Long, Boolean> largeCache = new LargeLruCache(1333, 0.75F, true);
    /**
     * Episode objects keyed by episode id, so repeated getEpisode calls return the same instance;
     * several helpers below update that instance when they were given a different copy.
     */
    private static final Map<Long, Episode> smallCache = new SmallLruCache(26, 0.75F, true);

    /**
     * Dropping ids makes the next refreshDownloadStatus call for those episodes check the file on
     * disk again, even with forceIODownloadCheck false. A null collection is ignored.
     */
    public static void removeFromLargeCache(Collection<Long> items) {
        if (items != null) {
            largeCache.keySet().removeAll(items);
        }
    }

    /**
     * Single-id form of the removal above; null is ignored and an absent id changes nothing.
     */
    public static void removeFromLargeCache(Long item) {
        if (item != null) {
            largeCache.keySet().remove(item);
        }
    }

    /**
     * Removed episodes are read again from the database on their next getEpisode call.
     */
    public static void removeFromSmallCache(Collection<Long> items) {
        if (items != null) {
            smallCache.keySet().removeAll(items);
        }
    }

    public static void clearSmallCache() {
        smallCache.clear();
    }

    /**
     * Reads from the database on a cache miss.
     */
    public static Episode getEpisode(long episodeId) {
        return getEpisode(episodeId, false);
    }

    /**
     * Returns null for the id -1, or when cacheDontLoad is true and the episode is not cached;
     * that flag lets callers touch only an instance already in memory, with no database read. A
     * loaded episode is cached, but a null database result is not, because cacheEpisode ignores
     * null.
     */
    public static Episode getEpisode(long episodeId, boolean cacheDontLoad) {
        Episode ret = null;
        if (episodeId != -1L) {
            ret = smallCache.get(episodeId);
            if ((ret == null) && (!cacheDontLoad)) {
                ret = PodcastAddictApplication.getInstance().getDatabase().getEpisodeById(episodeId);
                cacheEpisode(ret);
            }
        }
        return ret;
    }

    /**
     * Copying into the cached instance, instead of replacing it, lets every holder of that object
     * see the new values; only when nothing is cached is the given object put in itself.
     */
    public static void syncEpisodeCache(Episode episode) {
        if (episode != null) {
            Episode cached = smallCache.get(episode.getKey());
            if (cached != null) {
                cached.copyFrom(episode);
            } else {
                cacheEpisode(episode);
            }
        }
    }

    /**
     * A failing put is caught so caching never stops the caller; a new entry with the same key
     * replaces the earlier one.
     */
    public static void cacheEpisode(Episode episode) {
        if (episode != null) {
            try {
                smallCache.put(episode.getKey(), episode);
            } catch (Exception e) {
                h.a(e);
            }
        }
    }

    /**
     * -1 is the no-episode id that getEpisode and isSessionEpisode test against.
     */
    public static long getEpisodeId(Episode episode) {
        return (episode != null) ? episode.getKey() : -1L;
    }

    /**
     * Stores the given string in the episode's MIME type field and in the database type column,
     * but only when it differs from the current value, with a null current value compared as an
     * empty string.
     */
    public static void setEpisodeImageUrl(Episode episode, String newImageUrl) {
        if (episode != null && !TextHelper.nullToEmpty(episode.getMimeType()).equals(newImageUrl)) {
            episode.setMimeType(newImageUrl);
            PodcastAddictApplication.getInstance().getDatabase().updateEpisodeType(episode.getKey(), newImageUrl);
        }
    }

    /**
     * Virtual episodes are always streamable. Otherwise the download URL must look like a URL and
     * must not be a YouTube, Vimeo or Dailymotion link. Null or empty gives false.
     */
    public static boolean canStream(Episode episode) {
        boolean ret = false;
        if (episode != null) {
            if (episode.isVirtual()) {
                ret = true;
            } else if (!TextUtils.isEmpty(episode.getDownloadUrl())) {
                // Only these three scheme prefixes count directly; any other string gets a second
                // test through WebTools.isProtocolUrl.
                boolean isHttpUrl = episode.getDownloadUrl().startsWith("http://") || episode.getDownloadUrl().startsWith("https://") || episode.getDownloadUrl().startsWith("ftp://");
                if (!isHttpUrl) {
                    isHttpUrl = WebTools.isProtocolUrl(episode.getDownloadUrl()); // potential link without real protocol
                }
                ret = !isVideoPlatformUrl(episode.getDownloadUrl()) & isHttpUrl; // streaming is not supported for Youtube, Vimeo and Dailymotion URLs
            }
        }
        return ret;
    }

    /**
     * Prefers the download URL, then the link. Never returns null.
     */
    public static String getEpisodeUrl(Episode episode) {
        String url = "";
        if (episode != null) {
            url = episode.getDownloadUrl();
            if (TextUtils.isEmpty(url)) {
                url = episode.getLink();
                if (url == null) {
                    url = "";
                }
            }
        }
        return url;
    }

    /**
     * The duration field stores the value unchanged, while the text is formatted from value /
     * 1000, so callers pass milliseconds: 90500 is stored as 90500 and formatted from 90. Zero,
     * negative or unchanged values write nothing. A failing database write is caught after the
     * in-memory fields have already changed.
     */
    public static void updateEpisodeDuration(Episode episode, int seconds) {
        if (episode != null && seconds > 0 && seconds != episode.getDuration()) {
            episode.setDuration(seconds);
            episode.setDurationText(MiscUtils.formatDuration(seconds / 1000, true));
            try {
                PodcastAddictApplication.getInstance().getDatabase().updateEpisodeDuration(episode);
            } catch (Exception e) {
                h.a(e);
            }
        }
    }

    /**
     * Writes the value into the episode's size field and size column; values that are not
     * positive, or that equal the current size, are ignored.
     */
    public static void updateEpisodeDurationSeconds(Episode episode, long seconds) {
        if (episode != null && seconds > 0L && episode.getSize() != seconds) {
            episode.setSize(seconds);
            PodcastAddictApplication.getInstance().getDatabase().updateEpisodeSize(episode.getKey(), seconds);
        }
    }

    /**
     * The flag is stored as the episode's new flag. The database write and the broadcast happen
     * only when it actually changes, so repeated calls with the same value send no event.
     */
    public static void setEpisodePlayed(Episode episode, boolean played) {
        if ((episode != null) && played != episode.isNew()) {
            episode.setNew(played);
            PodcastAddictApplication.getInstance().getDatabase().updateEpisodeNewStatus(episode.getKey(), played);
            EventBroadcaster.episodeNewStatusUpdate(PodcastAddictApplication.getInstance());
        }
    }

    /**
     * Reads only the duration tag, which MediaMetadataRetriever reports in milliseconds, as
     * updateEpisodeDuration expects. A missing tag makes trim throw a NullPointerException, which
     * lands in the outer catch and is logged; a non-numeric tag is skipped without a log.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    public static void updateDurationFromId3(Episode episode, final String filePath) {
        if (episode != null && !TextUtils.isEmpty(filePath)) {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                mediaMetadataRetriever.setDataSource(filePath);
                String durationStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                try {
                    int durationID3 = Integer.parseInt(durationStr.trim());
                    updateEpisodeDuration(episode, durationID3);
                } catch (NumberFormatException e) {
                    // nothing to do on purpose
                }
            } catch (Exception e) {
                Log.w("updateEpisodeDurationFromID3()", "Failed to update duration from ID3 tags for" + filePath + ": " + MiscUtils.getErrorMessage(e));
            } finally {
                // Release sits in finally so the retriever is freed on every path, failures
                // included; an error from release itself is ignored.
                if (mediaMetadataRetriever != null) {
                    try {
                        mediaMetadataRetriever.release();
                    } catch (Exception e) {
                        // nothing to do on purpose
                    }
                }
            }
        }
    }

    /**
     * Overwrites title, virtual podcast name, publication date and duration from the file's tags.
     * The title falls back to the album, and the virtual podcast name falls back from the album to
     * the artist, so either can end up null when those tags are missing.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    public static void updateEpisodeDataFromId3(Episode episode, final String filePath) {
        if (episode != null && !TextUtils.isEmpty(filePath)) {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                mediaMetadataRetriever.setDataSource(filePath);
                String albumId3 = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                String performerId3 = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                String titleId3 = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                episode.setTitle(TextUtils.isEmpty(titleId3) ? albumId3 : titleId3);
                episode.setVirtualPodcastName(!TextUtils.isEmpty(albumId3) ? albumId3 : performerId3);
                // Publication date
                String dateId3 = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
                // A numeric date tag is used directly as epoch milliseconds. Otherwise
                // DateFormatter parses the text, and whatever it returns, including the -1 default
                // passed to it, is stored.
                if (!TextUtils.isEmpty(dateId3)) {
                    try {
                        episode.setPubDate(Long.parseLong(dateId3.trim()));
                    } catch (NumberFormatException e) {
                        episode.setPubDate(DateFormatter.parseDate(dateId3.trim(), -1L));
                    }
                } else {
                    // The year tag is tried only when there is no date tag.
                    String yearId3 = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
                    if (!TextUtils.isEmpty(yearId3)) {
                        long timestamp = DateFormatter.parseDate(yearId3.trim(), -1L);
                        // When the year text does not parse as a date, a plain number becomes 1
                        // January of that year in local time, through the Date constructor that
                        // counts years from 1900: 2015 becomes 115 and gives 1 January 2015, while
                        // 85 is below 1900, is passed unchanged and also means 1985.
                        if (timestamp < 0L) {
                            try {
                                int year = Integer.parseInt(yearId3.trim());
                                if (year >= 1900) {
                                    year = year - 1900;
                                }
                                timestamp = new Date(year, 0, 1).getTime();
                            } catch (NumberFormatException e) {
                                // nothing to do on purpose
                            }
                        }
                        // Only positive timestamps are stored, so a failed parse or a year before
                        // 1970 leaves the earlier date in place.
                        if (timestamp > 0L) {
                            episode.setPubDate(timestamp);
                        }
                    }
                }
                // Track number
                String trackId3 = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER);
                // A positive track number is added to the date in milliseconds and appended to the
                // title: track 3 adds 3 ms and turns "Intro" into "Intro#3", so tracks that share
                // a date keep their order and get distinct titles. Long.valueOf does not trim, so
                // text with spaces or other characters throws and is skipped.
                if (!TextUtils.isEmpty(trackId3)) {
                    try {
                        long trackInt = Long.valueOf(trackId3);
                        if (trackInt > 0L) {
                            episode.setPubDate(episode.getPubDate() + trackInt);
                            if (!TextUtils.isEmpty(episode.getTitle())) {
                                episode.setTitle(episode.getTitle() + "#" + trackInt);
                            }
                        }
                    } catch (Exception e) {
                        // nothing to do on purpose
                    }
                }
                // Duration
                String durationId3 = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // Only the duration reaches the database here, through updateEpisodeDuration; the
                // title, name and date set above stay in memory only.
                if (!TextUtils.isEmpty(durationId3)) {
                    try {
                        int trackDuration = Integer.parseInt(durationId3.trim());
                        updateEpisodeDuration(episode, trackDuration);
                    } catch (NumberFormatException e) {
                        // nothing to do on purpose
                    }
                }
            } catch (Exception e) {
                Log.w("updateEpisodeDataFromID3()", "Failed to update data from ID3 tags for" + filePath + ": " + MiscUtils.getErrorMessage(e));
            } finally {
                if (mediaMetadataRetriever != null) {
                    try {
                        mediaMetadataRetriever.release();
                    } catch (Exception e) {
                        // nothing to do on purpose
                    }
                }
            }
        }
    }

    /**
     * Sets the artwork-extracted flag and its column, only when it changes. updateEpisodeArtwork
     * sets it to true after an extraction, and updateEpisodeMetadata skips extraction once it is
     * true.
     */
    public static void setEpisodeBookmarked(Episode episode, boolean bookmarked) {
        if (episode != null && episode.isArtworkExtracted() != bookmarked) {
            episode.setArtworkExtracted(bookmarked);
            PodcastAddictApplication.getInstance().getDatabase().updateArtworkExtracted(episode.getKey(), bookmarked);
        }
    }

    /**
     * Links the episode to a bitmap row id; the database is written only when the id changes.
     */
    public static void setEpisodeCoverId(Episode episode, long episodeCoverId) {
        if (episode != null && episode.getCoverId() != episodeCoverId) {
            episode.setCoverId(episodeCoverId);
            PodcastAddictApplication.getInstance().getDatabase().updateEpisodeThumbnail(episode.getKey(), episodeCoverId);
        }
    }

    /**
     * Gets or inserts a bitmap row named after the file path, then builds the thumbnail file name
     * from the row id, an underscore, the last path segment without its extension, and .jpg, so
     * row id 42 gives a name starting with 42_. The row is then updated to hold that name as its
     * URL. Returns null only for an empty path.
     */
    private static NamedItem createBitmapEntry(String filepath) {
        NamedItem namedItem = null;
        PodcastDatabase db = PodcastAddictApplication.getInstance().getDatabase();
        if (!TextUtils.isEmpty((filepath))) {
            namedItem = new NamedItem();
            namedItem.setName(filepath);
            namedItem.setEnabled(true);
            long thumbnailId = db.getOrInsertBitmap(namedItem);
            namedItem.setKey(thumbnailId);
            String url = thumbnailId + "_" + FileTools.removeFileExtension(MiscUtils.getLastPathSegment(filepath)) + ".jpg";
            namedItem.setUrl(url);
            db.updateBitmap(namedItem);
        }
        return namedItem;
    }

    /**
     * Fills in the creator only when it is empty, trying author, then album artist, then artist,
     * and trims the first non-empty value before writing it to the database and to a different
     * cached instance. Artwork extraction runs after the retriever is released, even when reading
     * the tags failed, and only while the episode is not yet marked as extracted.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    public static void updateEpisodeMetadata(Episode episode, final String filePath) {
        if (episode != null && !TextUtils.isEmpty(filePath)) {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                mediaMetadataRetriever.setDataSource(filePath);
                // Website
                if (TextUtils.isEmpty(episode.getCreator())) {
                    String websiteId3 = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_AUTHOR);
                    if (TextUtils.isEmpty(websiteId3)) {
                        websiteId3 = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
                        if (TextUtils.isEmpty(websiteId3)) {
                            websiteId3 = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                        }
                    }
                    if (!TextUtils.isEmpty(websiteId3)) {
                        websiteId3 = websiteId3.trim();
                        episode.setCreator(websiteId3);
                        PodcastAddictApplication.getInstance().getDatabase().updateEpisodeCreator(episode.getKey(), websiteId3);
                        // The true flag limits this to the cache, so no database read happens
                        // here.
                        Episode cachedEpisode = EpisodeHelper.getEpisode(episode.getKey(), true);
                        if (cachedEpisode != null && cachedEpisode != episode) {
                            cachedEpisode.setCreator(websiteId3);
                        }
                    }
                }
            } catch (Exception e) {
                Log.w("updateEpisodeMetadata()", "Failed to update data from ID3 tags for" + filePath + ": " + MiscUtils.getErrorMessage(e));
            } finally {
                if (mediaMetadataRetriever != null) {
                    try {
                        mediaMetadataRetriever.release();
                    } catch (Exception e) {
                        // nothing to do on purpose
                    }
                }
            }
            // Image
            if (!episode.isArtworkExtracted()) {
                updateEpisodeArtwork(episode, null, filePath);
            }
        }
    }

    /**
     * Returns -1 unless artwork is shown for the episode, the file passes a forced download check,
     * and the path is not empty. With a thumbnail given, only its key is returned and nothing is
     * extracted; with none, a bitmap row is created and the image is extracted into its file.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    public static long updateEpisodeArtwork(Episode episode, NamedItem thumbnail, final String filePath) {
        long thumbnailId = -1;
        // The forced check can itself reset the download status or delete a virtual episode whose
        // file is gone, just as refreshDownloadStatus does.
        if (episode != null && showEpisodeArtwork(episode) && EpisodeHelper.isEpisodeDownloaded(episode, true) && !TextUtils.isEmpty(filePath)) {
            Log.i(TAG, "updateEpisodeArtwork for path: " + filePath);

            boolean createBitmap = false;
            if (thumbnail == null) {
                createBitmap = true;
                thumbnail = createBitmapEntry(filePath);
            }
            thumbnailId = thumbnail.getKey();
            // Image
            if (createBitmap) {
                if (extractEpisodeArtwork(thumbnail, filePath, isAudio(episode))) {
                    // Verify that the file has not been deleted by the user
                    File pictureFile = StorageHelper.getPodcastFile("thumbnails", thumbnail.getUrl());
                    // A valid file becomes the episode's cover id, while an invalid one is deleted
                    // and the cover id stays unchanged. Either way the episode is then marked as
                    // extracted, so updateEpisodeMetadata does not try this file again.
                    if (BitmapHelper.isValidBitmap(pictureFile)) {
                        setEpisodeCoverId(episode, thumbnailId);
                    } else {
                        FileTools.deleteFile(pictureFile);
                    }
                    setEpisodeBookmarked(episode, true);
                }
            }
        }

        return thumbnailId;
    }

    /**
     * Writes the image to the thumbnails file named by thumbnail.getUrl() and returns true once
     * JPEG compression ran without throwing. Returns false for a null thumbnail, an empty path, no
     * image or any failure; each failure is logged or ignored, never thrown.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    public static boolean extractEpisodeArtwork(NamedItem thumbnail, final String filePath, boolean audio) {
        boolean extracted = false;

        if (thumbnail != null && !TextUtils.isEmpty(filePath)) {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            Bitmap bitmap = null;

            try {
                mediaMetadataRetriever.setDataSource(filePath);

                // For audio, the embedded picture is read through a method looked up by name with
                // reflection: extractAlbumArt below API 10 and getEmbeddedPicture from API 10 on.
                // When the lookup fails, bitmap stays null.
                if (audio) {
                    Method method = null;
                    // Call embedded picture or extract album art
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
                        try {
                            method = mediaMetadataRetriever.getClass().getMethod("extractAlbumArt");
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            method = mediaMetadataRetriever.getClass().getMethod("getEmbeddedPicture");
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        }
                    }
                    if (method != null) {
                        try {
                            byte[] art = (byte[]) method.invoke(mediaMetadataRetriever);
                            // An empty or undecodable picture leaves bitmap null, so nothing is
                            // saved and false is returned.
                            if (art != null && art.length > 0) {
                                try {
                                    bitmap = BitmapFactory.decodeByteArray(art, 0, art.length);
                                } catch (Throwable t) {
                                    // a picture that cannot be decoded is skipped
                                }
                            }
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        } finally {
                            IoUtils.closeStream(null, true);
                        }
                    }
                } else {
                    // For video, a frame is taken: getFrameAtTime from API 10 on, and on older
                    // releases a mini-kind thumbnail first, then the captureFrame method when it
                    // exists.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                        bitmap = mediaMetadataRetriever.getFrameAtTime();
                    } else {
                        // Before API 10, fall back to a video thumbnail
                        bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
                        // Then to the hidden captureFrame() method
                        if (bitmap == null) {
                            try {
                                Method method = mediaMetadataRetriever.getClass().getMethod("captureFrame");
                                if (method != null) {
                                    bitmap = (Bitmap) method.invoke(mediaMetadataRetriever);
                                }
                            } catch (NoSuchMethodException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // Saved as JPEG at quality 100; the stream is closed in finally whether or not
                // writing succeeded.
                if (bitmap != null) {
                    // Save to a file
                    BufferedOutputStream bos = null;
                    try {
                        bos = new BufferedOutputStream(new FileOutputStream(StorageHelper.getPodcastFile("thumbnails", thumbnail.getUrl()).getPath()));
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        extracted = true;
                    } catch (FileNotFoundException e) {
                        Log.w("BitmapHelper.extractEpisodeArtwork()", "Failed to save Artwork into a file from " + filePath + ": " + MiscUtils.getErrorMessage(e));
                    } catch (Exception e) {
                        Log.w("BitmapHelper.extractEpisodeArtwork()", "Failed to save Artwork into a file from " + filePath + ": " + MiscUtils.getErrorMessage(e));
                    } finally {
                        if (bos != null) {
                            IoUtils.closeStream(bos, true);
                        }
                    }
                }
            } catch (Throwable e) {
                Log.w("BitmapHelper.extractEpisodeArtwork()", "Failed to retrieve Artwork from " + filePath + ": " + MiscUtils.getErrorMessage(e));
            } finally {
                if (mediaMetadataRetriever != null) {
                    try {
                        mediaMetadataRetriever.release();
                    } catch (Exception e) {
                        // nothing to do on purpose
                    }
                }
                // The bitmap is recycled on every path once the attempt ends; only the file
                // written above remains.
                if (bitmap != null) {
                    try {
                        bitmap.recycle();
                    } catch (Throwable t) {
                        h.a(t);
                    }
                }
            }
        }

        return extracted;
    }

    /**
     * Writes the new status for all ids in one database call. In-memory Episode objects are not
     * touched, and null or empty input does nothing.
     */
    public static void updateDownloadStatus(Collection<Long> episodes, DownloadStatus newStatus) {
        if (episodes != null && !episodes.isEmpty()) {
            PodcastAddictApplication.getInstance().getDatabase().updateDownloadStatus(episodes, newStatus);
        }
    }

    /**
     * The ids from ActivityHelper.extractPodcastIds are used for the database write and are also
     * returned. The status is then set on every given Episode object. Null or empty input returns
     * an empty list and writes nothing.
     */
    public static List<Long> updateDownloadStatusWithResult(Collection<Episode> episodes, DownloadStatus newStatus) {
        List<Long> itemIds = new ArrayList<>();
        if (episodes != null && !episodes.isEmpty()) {
            itemIds = ActivityHelper.extractPodcastIds(episodes);
            PodcastAddictApplication.getInstance().getDatabase().updateDownloadStatus(itemIds, newStatus);
            for (Episode episode : episodes) {
                episode.setDownloadStatus(newStatus);
            }
        }
        return itemIds;
    }

    /**
     * Sets the favorite flag to the hidden value on each episode that differs, and writes, reports
     * and broadcasts only those: with 5 episodes of which 2 already match, 3 ids are written, the
     * toast shows 3 and the broadcast carries those 3. When none changed and silent is false, the
     * no-update message is shown and nothing is broadcast. Null or empty input does nothing.
     */
    public static void setEpisodesHidden(Context context, List<Episode> episodes, boolean hidden, boolean silent) {
        if (episodes != null && !episodes.isEmpty()) {
            List<Long> itemIds = new ArrayList<>(episodes.size());
            for (Episode episode : episodes) {
                if (episode.isFavorite() != hidden) {
                    episode.setFavorite(hidden);
                    itemIds.add(episode.getKey());
                }
            }

            if (!itemIds.isEmpty()) {
                PodcastAddictApplication.getInstance().getDatabase().updateEpisodesFavorite(itemIds, hidden);
                if (!silent) {
                    ActivityHelper.showToast(context, String.format(context.getResources().getQuantityString(R.plurals.selectedEpisodesUpdated, itemIds.size()), itemIds.size()));
                }
                EventBroadcaster.broadcastEpisodeFavorite(context, itemIds);
            } else {
                if (!silent) {
                    ActivityHelper.showToast(context, context.getString(R.string.noEpisodeUpdated));
                }
            }
        }
    }

    /**
     * True when any of the three platform matchers accepts the URL; canStream returns false for
     * such URLs.
     */
    public static boolean isVideoPlatformUrl(String episodeUrl) {
        return YoutubeUtils.isYoutubeVideoUrl(episodeUrl) || VimeoUtils.isVimeoUrl(episodeUrl) || DailymotionUrlMatcher.isDailymotionVideoUrl(episodeUrl);
    }

    public static boolean isYoutubeUrl(String episodeUrl) {
        return YoutubeUtils.isYoutubeVideoUrl(episodeUrl);
    }

    public static boolean isVimeoUrl(String episodeUrl) {
        return VimeoUtils.isVimeoUrl(episodeUrl);
    }

    public static boolean isDailymotionUrl(String episodeUrl) {
        return DailymotionUrlMatcher.isDailymotionVideoUrl(episodeUrl);
    }

    /**
     * True only while the player is playing this very episode.
     */
    public static boolean isPlaying(long episodeId) {
        PlayerTask task = PlayerTask.getInstance();
        return task != null && task.isPlaying() && task.isCurrentEpisode(episodeId);
    }

    /**
     * Loads the episode, from the database if it is not cached, and returns true when it cannot be
     * found, so unknown ids count as audio. Resolving the type may also store it.
     */
    public static boolean isAudioEpisodeId(long episodeId) {
        boolean ret = true;
        Episode episode = getEpisode(episodeId);
        if (episode != null) {
            ret = isAudio(episode);
        }
        return ret;
    }

    /**
     * Only VIDEO maps to the video playlist; YouTube, unresolved types and a null episode all map
     * to the audio playlist.
     */
    public static PlaylistType getPlaylistType(Episode episode) {
        PlaylistType ret = PlaylistType.PLAYLIST_AUDIO;
        if (episode != null) {
            ret = isVideo(episode) ? PlaylistType.PLAYLIST_VIDEO : PlaylistType.PLAYLIST_AUDIO;
        }
        return ret;
    }

    /**
     * With refresh true, the value is read from the database. Otherwise it comes from the
     * in-memory isFavorite flag, which setEpisodesHidden keeps in step with the same column.
     */
    public static boolean isEpisodeFavorite(Episode episode, boolean refresh) {
        boolean ret = false;

        if (episode != null) {
            if (refresh) {
                ret = PodcastAddictApplication.getInstance().getDatabase().isEpisodeFavorite(episode.getKey());
            } else {
                ret = episode.isFavorite();
            }
        }

        return ret;
    }

    /**
     * Picks the longest of the HTML, plain and short descriptions, with null counted as length 0
     * and ties going first to HTML, then to plain: lengths 0, 120 and 40 pick the plain one. The
     * choice goes through WebTools.cleanHtml, and a null result becomes empty.
     */
    public static String getEpisodeDescription(Episode episode) {
        String ret = "";
        if (episode != null) {
            int size1 = episode.getHtmlDescription() == null ? 0 : episode.getHtmlDescription().length();
            int size2 = episode.getDescription() == null ? 0 : episode.getDescription().length();
            int size3 = episode.getShortDescription() == null ? 0 : episode.getShortDescription().length();

            if (size1 >= size2 && size1 >= size3) {
                ret = episode.getHtmlDescription();
            } else if (size2 >= size1 && size2 >= size3) {
                ret = episode.getDescription();
            } else {
                ret = episode.getShortDescription();
            }
        }
        return TextHelper.nullToEmpty(WebTools.cleanHtml(ret));
    }

    public static String getEpisodeDurationText(Episode episode) {
        String ret = "";
        // Empty when the episode has no download URL, even if a duration text is stored.
        if ((episode != null) && !TextUtils.isEmpty(episode.getDownloadUrl())) {
            ret = episode.getDurationText();
        }
        return ret;
    }

    /**
     * Scans the notes with WebTools.hrefSrcPattern and returns group 1 of the first match, in text
     * order, that the YouTube, Vimeo or Dailymotion matcher accepts. Returns null for empty notes
     * or when no such link is found.
     */
    public static String findFirstVideoUrl(String notes) {
        if (!TextUtils.isEmpty(notes)) {
            Matcher m = WebTools.hrefSrcPattern.matcher(notes);
            while (m.find()) {
                String url = m.group(1);
                if (YoutubeUtils.isYoutubeVideoUrl(url) ||
                        VimeoUtils.isVimeoUrl(url) ||
                        DailymotionUrlMatcher.isDailymotionVideoUrl(url)) {
                    return url;
                }
            }
        }
        return null;
    }

    /**
     * The position is kept in the positionToResume field. Only an already cached instance is updated, but
     * the database is written even when nothing is cached.
     */
    public static void updateEpisodePosition(long episodeId, int position) {
        Episode episode = getEpisode(episodeId, true);
        if (episode != null) {
            episode.setPositionToResume(position);
        }
        PodcastAddictApplication.getInstance().getDatabase().updateEpisodePosition(episodeId, position);
    }

    /**
     * When stopPlayback is true and this episode is the one playing, the player is stopped before
     * the position is written. isPlaying records that stop, so only an episode stopped here is
     * restarted; otherwise only the position is reset.
     */
    public static void resetEpisodePosition(long episodeId, boolean stopPlayback) {
        PlayerTask task = null;
        boolean isPlaying = false;
        if (stopPlayback) {
            task = PlayerTask.getInstance();
            if (task != null && task.isPlaying() && task.getCurrentEpisodeId() == episodeId) {
                task.stopSpecificEpisode(episodeId);
                isPlaying = true;
            }
        }
        updateEpisodePosition(episodeId, 0);

        if (isPlaying) {
            // resume the episode from its position, which has been reset to 0 above
            task.toggleMode(episodeId, true);
        }
    }

    /**
     * Lower-cases with Locale.US so the mapping does not depend on the device locale. Audio is
     * tested before video, and the YOUTUBE test compares the original string, so only the exact
     * upper-case name matches. Null, empty or unknown types stay UNINITIALIZED.
     */
    public static MediaType resolveMediaType(String mimeType) {
        MediaType ret = MediaType.UNINITIALIZED;

        if (!TextUtils.isEmpty(mimeType)) {
            String lowerCaseMimeType = mimeType.toLowerCase(Locale.US);
            // MIME type mapping
            if (MiscUtils.isAudioMimeType(lowerCaseMimeType)) {
                ret = MediaType.AUDIO;
            } else if (MiscUtils.isVideoMimeType(lowerCaseMimeType)) {
                ret = MediaType.VIDEO;
            } else if (MediaType.YOUTUBE.name().equals(mimeType)) {
                // Internal custom mapping
                ret = MediaType.YOUTUBE;
            }
        }

        return ret;
    }

    /**
     * Through getEpisodeMediaType, this may compute and save a media type as a side effect;
     * isVideo below behaves the same.
     */
    public static boolean isAudio(Episode episode) {
        return getEpisodeMediaType(episode) == MediaType.AUDIO;
    }

    public static boolean isVideo(Episode episode) {
        return getEpisodeMediaType(episode) == MediaType.VIDEO;
    }

    /**
     * The type is resolved on first use: a null or UNINITIALIZED value is computed by
     * MiscUtils.getMediaType and stored, so later calls return the stored field without computing
     * it again.
     */
    public static MediaType getEpisodeMediaType(Episode episode) {
        MediaType ret = MediaType.UNINITIALIZED;
        if (episode != null) {
            ret = episode.getMediaType();
            if (ret == null || ret == MediaType.UNINITIALIZED) {
                ret = MiscUtils.getMediaType(episode);
                updateEpisodeMediaType(episode, ret);
            }
        }
        return ret;
    }

    /**
     * Applies the type to the given episode, to a different cached instance and to the normalized
     * type column, only when it differs from the episode's current type.
     */
    private static void updateEpisodeMediaType(Episode episode, MediaType type) {
        if (episode != null && type != null && type != episode.getMediaType()) {
            episode.setMediaType(type);
            Episode inCacheEpisode = EpisodeHelper.getEpisode(episode.getKey(), true);
            if (inCacheEpisode != null && inCacheEpisode != episode) {
                inCacheEpisode.setMediaType(type);
            }
            PodcastAddictApplication.getInstance().getDatabase().updateEpisodeNormalizedType(episode.getKey(), type);
        }
    }

    /**
     * Stores the given string in the local file name field and column, and copies it onto a
     * different cached instance; this runs even when the value is unchanged.
     */
    public static void setEpisodeNotes(Episode episode, String notes) {
        if (episode != null) {
            episode.setLocalFileName(notes);
            PodcastAddictApplication.getInstance().getDatabase().updateEpisodeLocalFileName(episode.getKey(), notes);

            Episode inCacheEpisode = EpisodeHelper.getEpisode(episode.getKey(), true);
            if (inCacheEpisode != null && inCacheEpisode != episode) {
                inCacheEpisode.setLocalFileName(notes);
            }
        }
    }

    /**
     * Clears status, local file name and downloaded date in memory only, on the episode and on a
     * different cached instance. Writing the database is left to the caller, as
     * refreshDownloadStatus does right after calling this.
     */
    public static void resetEpisodeDownloadStatus(Episode episode) {
        // reset local file name
        if (episode != null) {
            episode.setDownloadStatus(DownloadStatus.NOT_DOWNLOADED);
            episode.setLocalFileName(null);
            episode.setDownloadedDate(0);

            Episode inCacheEpisode = EpisodeHelper.getEpisode(episode.getKey(), true);
            if (inCacheEpisode != null && inCacheEpisode != episode) {
                inCacheEpisode.setDownloadStatus(DownloadStatus.NOT_DOWNLOADED);
                inCacheEpisode.setLocalFileName(null);
                inCacheEpisode.setDownloadedDate(0);
            }
        }
    }

    /**
     * Only DOWNLOADED episodes are checked; any other status is returned unchanged. The disk check
     * runs when forced or when the id is absent from largeCache. Afterwards the id is added unless
     * the episode was deleted, so a status kept because the folder was missing is recorded too.
     */
    public static DownloadStatus refreshDownloadStatus(Episode episode, boolean forceIODownloadCheck) {
        DownloadStatus status = DownloadStatus.NOT_DOWNLOADED;
        if (episode != null) {
            status = episode.getDownloadStatus();
            boolean deletedItem = false;
            if (DownloadStatus.DOWNLOADED == episode.getDownloadStatus()) {
                if (forceIODownloadCheck || (largeCache.get(episode.getKey()) == null)) {
                    if (!FileTools.hasEpisodeFile(episode, true)) {
                        // With the podcast folder missing, a stored local file name and no
                        // virtual flag, the status is kept as is. The file may only be
                        // unreachable for now.
                        if (!FileTools.fileExists(StorageHelper.getPodcastFolder()) && !TextUtils.isEmpty(episode.getLocalFileName()) && !episode.isVirtual()) {
                            // Problem with sdcard => preventing episode from being reset unnecessarily
                        } else {
                            resetEpisodeDownloadStatus(episode);
                            PodcastAddictApplication.getInstance().getDatabase().updateEpisodeDownloadStatus(episode.getKey(), DownloadStatus.NOT_DOWNLOADED, 0);
                            status = DownloadStatus.NOT_DOWNLOADED;
                        }

                        // A virtual episode without its file is removed from the playlist, from
                        // largeCache and from the database, and listeners are told of the
                        // deletion. The status returned is NOT_DOWNLOADED, since the reset above
                        // always runs for virtual episodes.
                        if (episode.isVirtual()) {
                            PlaylistManager playlist = PlaylistManager.getInstance();
                            if (playlist != null) {
                                playlist.removeEpisode(episode.getKey(), isAudio(episode), false); // removing it from playlist
                            }
                            largeCache.remove(episode.getKey());

                            PodcastAddictApplication.getInstance().getDatabase().deleteEpisodesByIds(Collections.singletonList(episode.getKey()));
                            EventBroadcaster.deleteEpisodes(PodcastAddictApplication.getInstance(), Collections.singletonList(episode.getKey()));
                            deletedItem = true;
                        }
                    }
                    if (!deletedItem) {
                        largeCache.put(episode.getKey(), Boolean.TRUE);
                    }
                }
            }
        }
        return status;
    }

    /**
     * False for null; otherwise true only when the refreshed status is DOWNLOADED, with the same
     * side effects as refreshDownloadStatus.
     */
    public static boolean isEpisodeDownloaded(Episode episode, boolean forceIODownloadCheck) {
        boolean ret = false;
        if (episode != null) {
            ret = (DownloadStatus.DOWNLOADED == refreshDownloadStatus(episode, forceIODownloadCheck));
        }
        return ret;
    }

    /**
     * Looks up the podcast through the given application and delegates; nothing happens when the
     * view, the episode or the application is null.
     */
    public static void loadEpisodeArtwork(ImageView imageView, Episode episode, PodcastAddictApplication application, ImageType imageType, View background) {
        if (imageView != null && episode != null && application != null) {
            Podcast podcast = application.getPodcast(episode.getPodcastId());
            EpisodeHelper.loadEpisodeArtwork(imageView, episode, podcast, imageType, background);
        }
    }

    /**
     * Uses a size multiplier of 1.
     */
    public static void loadEpisodeArtwork(ImageView imageView, Episode episode, Podcast podcast, ImageType imageType, View background) {
        loadEpisodeArtwork(imageView, episode, podcast, imageType, 1, background);
    }

    /**
     * Falls back to the podcast's thumbnail id, from getThumbnailId, when episode artwork is not
     * used or is missing. The id is -1 when there is no podcast.
     */
    public static void loadEpisodeArtwork(ImageView imageView, Episode episode, Podcast podcast, ImageType imageType, int sizeMultiplier, View background) {
        if (imageView != null && episode != null) {
            boolean useEpisodeArtwork = showEpisodeArtwork(episode);
            long podcastThumbnailId = -1L;
            if (podcast != null) {
                podcastThumbnailId = podcast.getThumbnailId();
            }
            if (useEpisodeArtwork) {
                PodcastAddictApplication.getInstance().getDataHolder().displayImage(imageView, episode.getCoverId(), podcastThumbnailId, sizeMultiplier, imageType, background);
            } else {
                PodcastAddictApplication.getInstance().getDataHolder().displayImage(imageView, podcastThumbnailId, -1L, sizeMultiplier, imageType, background);
            }
        }
    }

    /**
     * Tries the episode's cover bitmap when artwork is shown, then the podcast's thumbnail. A
     * recycled bitmap is reported and treated as missing at each step, so null means neither gave
     * a usable bitmap.
     */
    public static Bitmap getEpisodeThumbnail(Episode episode, Podcast podcast, ImageType imageType) {
        Bitmap episodeBitmap = null;
        if (episode != null) {
            if (showEpisodeArtwork(episode)) {
                long thumbnailId = episode.getCoverId();
                episodeBitmap = PodcastAddictApplication.getInstance().getDataHolder().loadBitmap(thumbnailId, null, imageType);
                if (episodeBitmap != null && episodeBitmap.isRecycled()) {
                    h.a(new Exception("ActivityHelper().getEpisodeThumbnail() - recycled bitmap"));
                    episodeBitmap = null;
                }
            }


            if (episodeBitmap == null && podcast != null) {
                episodeBitmap = PodcastAddictApplication.getInstance().getDataHolder().loadBitmap(podcast.getThumbnailId(), null, imageType);
                if (episodeBitmap != null && episodeBitmap.isRecycled()) {
                    h.a(new Exception("ActivityHelper().getEpisodeThumbnail() - podcast recycled bitmap"));
                    episodeBitmap = null;
                }
            }
        }
        return episodeBitmap;
    }

    /**
     * Stores the flag in the flattred field and column on every call, even when unchanged, and
     * copies it onto a different cached instance.
     */
    public static void setEpisodeSelected(Episode episode, boolean hasBeenFlattr) {
        if (episode != null) {
            episode.setFlattred(hasBeenFlattr);
            PodcastAddictApplication.getInstance().getDatabase().updateHasBeenFlattred(episode.getKey(), hasBeenFlattr);

            Episode inCacheEpisode = EpisodeHelper.getEpisode(episode.getKey(), true);
            if (inCacheEpisode != null && inCacheEpisode != episode) {
                inCacheEpisode.setFlattred(hasBeenFlattr);
            }
        }
    }

    /**
     * Uses the player's duration and position only for the episode it is currently playing. When
     * that duration is 0 or less, it falls back to the stored duration and the position kept in
     * positionToResume.
     */
    public static String formatEpisodeTime(String returnTxt, PlayerTask playerTask, Episode episode) {
        String ret = null;
        if (episode != null && returnTxt != null) {
            // Defining default values
            if (AppPreferences.isDisplayRemainingTime()) {
                long duration = 0;
                long start = 0;
                if (playerTask != null && episode.getKey() == playerTask.getCurrentEpisodeId()) {
                    duration = playerTask.getDuration();
                    start = playerTask.getCurrentPosition();
                }

                if (duration <= 0) {
                    duration = episode.getDuration();
                    start = episode.getPositionToResume();
                }
                // With a 600000 ms duration and a 150000 ms position, formatTimeLabel gives the
                // prefix followed by 450 seconds formatted. A failure while formatting, or no
                // positive duration, falls back to the stored text.
                if (duration > 0) {
                    try {
                        ret = formatTimeLabel(returnTxt, start, duration);
                    } catch (Exception e) {
                        ret = episode.getDurationText();
                    }
                } else {
                    ret = episode.getDurationText();
                }
            } else {
                ret = episode.getDurationText();
            }
        }
        return ret;
    }

    /**
     * Divides milliseconds by 1000 before formatting. With the remaining-time preference on and a
     * prefix given, the label is the prefix plus duration minus start; otherwise it is the full
     * duration with no prefix, and start is ignored.
     */
    public static String formatTimeLabel(String returnTxt, long start, long duration) {
        String ret;
        if (AppPreferences.isDisplayRemainingTime() && returnTxt != null) {
            ret = returnTxt + MiscUtils.formatDuration((duration - start) / 1000, true);
        } else {
            ret = MiscUtils.formatDuration(duration / 1000, true);
        }
        return ret;
    }

    /**
     * True only when the per-podcast artwork setting is on and the episode is either unseen or
     * read-episode artwork is not set to be deleted, so a seen episode loses its artwork while
     * that preference is on.
     */
    public static boolean showEpisodeArtwork(Episode episode) {
        return (episode != null) && (!episode.isSeen() || !AppPreferences.isDeleteReadEpisodesArtwork()) &&
                AppPreferences.isEpisodeArtworkDisplayed(episode.getPodcastId());
    }

    /**
     * Returns at once; the task runs on a new thread.
     */
    public static void markEpisodeReadAsync(Context context, Episode episode, boolean markOlderUnread, boolean syncUI) {
        // The same priority as for the older-episodes task.
        ThreadHelper.startThreadWithPriority(new MarkEpisodeReadTask(context, episode, markOlderUnread, syncUI), Thread.MIN_PRIORITY);
    }

    /**
     * The file name comes from the database's getOrphanLocalFile for the episode. When there is
     * one, that file under thumbnails is deleted and the episode's images are evicted from the
     * data holder. Any exception is caught so the caller goes on, and -1 does nothing.
     */
    public static void evictEpisodeThumbnail(long episodeId) {
        if (episodeId != -1L) {
            try {
                String file = PodcastAddictApplication.getInstance().getDatabase().getOrphanLocalFile(episodeId);
                if (!TextUtils.isEmpty(file)) {
                    FileTools.deleteFile(StorageHelper.getPodcastFile("thumbnails", file));
                    PodcastAddictApplication.getInstance().getDataHolder().evictImages(episodeId);
                }
            } catch (Exception e) {
                h.a(e);
            }
        }
    }

    /**
     * Like markEpisodeReadAsync, starts the task on a new thread at minimum priority and returns
     * at once.
     */
    public static void markOlderEpisodesReadAsync(final Episode episode) {
        ThreadHelper.startThreadWithPriority(new MarkOlderEpisodesReadTask(episode), Thread.MIN_PRIORITY);
    }

    /**
     * getEpisodeId(null) is -1, so that id never matches; any other id matches only when the
     * application's session episode has the same key.
     */
    public static boolean isSessionEpisode(long episodeId) {
        boolean ret = false;
        if (episodeId != EpisodeHelper.getEpisodeId(null)) {
            Episode episode = PodcastAddictApplication.getInstance().getSessionData();
            if (episode != null && episodeId == episode.getKey()) {
                ret = true;
            }
        }
        return ret;
    }
}
